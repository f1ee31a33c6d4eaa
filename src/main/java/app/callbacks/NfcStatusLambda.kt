/*
 * Hands the connectivity flag unchanged to the activity's internet-connection handler.
 */
package app.callbacks

import rentabex.verify.sdk.ui.NfcActivity

class NfcStatusLambda(private val activity: NfcActivity) : (Boolean) -> Unit {
    override fun invoke(connected: Boolean) {
        activity.handleInternetConnectionData(connected)
    }
}
