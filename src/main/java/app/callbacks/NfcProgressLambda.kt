/*
 * Forwards each progress value unchanged to the activity's setMrtdProgress.
 */
package app.callbacks

import rentabex.verify.sdk.ui.NfcActivity

class NfcProgressLambda(private val activity: NfcActivity) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        activity.setMrtdProgress(progress)
    }
}
