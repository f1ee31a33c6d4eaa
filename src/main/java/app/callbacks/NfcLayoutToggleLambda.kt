/*
 * Sets the flow controller's layout enabled state. It is skipped while the controller is null.
 */
package app.callbacks

import rentabex.verify.sdk.ui.NfcActivity

class NfcLayoutToggleLambda(private val activity: NfcActivity) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        activity.flowController?.setLayoutEnabled(enabled)
    }
}
