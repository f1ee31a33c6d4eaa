/*
 * Shows each received message through the activity's error display.
 */
package app.callbacks

import rentabex.verify.sdk.ui.NfcActivity

class NfcMessageLambda(private val activity: NfcActivity) : (String) -> Unit {
    override fun invoke(message: String) {
        activity.showError(message)
    }
}
