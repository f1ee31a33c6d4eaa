/*
 * Passes the boolean outcome straight to the activity's success dialog.
 */
package app.callbacks

import rentabex.verify.sdk.ui.NfcActivity

class NfcFlagLambda(private val activity: NfcActivity) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        activity.showSuccessDialog(success)
    }
}
