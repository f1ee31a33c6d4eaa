package app.callbacks

import androidx.activity.OnBackPressedCallback
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Back is ignored while a capture is running. When isCapturing is null, back is also ignored,
 * because only an explicit false passes.
 */
class SkipNfcBackPressedCallback(private val activity: SkipNfcLiveNessActivity) :
    (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        if (activity.viewModel.liveNessState.isCapturing.value == false) {
            // Disabled first, so the dispatcher passes the press on instead of back to this callback.
            callback.isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }
}
