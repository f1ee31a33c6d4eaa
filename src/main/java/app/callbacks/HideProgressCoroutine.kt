/*
 * Reports validation completion through the activity's view-model handler, then hides the loading
 * view, in that order.
 */
package app.callbacks

import android.view.View
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class HideProgressCoroutine(
    private val activity: SkipNfcLiveNessActivity
) {
    fun run() {
        SkipNfcLiveNessActivity.Companion
            .getViewModel(activity).validationHandler.onValidationComplete()

        activity.binding.loadingView.visibility = View.GONE
    }
}
