package app.callbacks

import android.view.View
import app.passport.ScanSession
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * Only a true value acts: loading hides the animation and overlay, then closes the activity.
 */
class LoadingStateHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(isLoading: Boolean) {
        if (isLoading) {
            activity.binding.apply {
                animationView.clearAnimation()
                animationView.visibility = View.GONE
                overlayView.visibility = View.GONE
            }
            // This expression reads the session config without using the result.
            ScanSession.appConfig
            activity.finish()
        }
    }
}
