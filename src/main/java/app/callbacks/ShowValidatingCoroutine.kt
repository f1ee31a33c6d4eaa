/*
 * Puts the skip-NFC liveness screen into its validating state by setting the status text and
 * showing the loading view.
 */
package app.callbacks

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class ShowValidatingCoroutine(
    private val activity: SkipNfcLiveNessActivity
) {
    fun run() {
        activity.binding.statusText.setText(activity.getString(R.string.validating))
        activity.binding.loadingView.visibility = View.VISIBLE
    }
}
