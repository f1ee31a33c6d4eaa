package app.callbacks

import android.view.View
import app.passport.ScanSession
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * On an accepted verification, hides the animation and overlay, then closes the activity.
 */
class VerificationDoneHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(verified: Boolean) {
        if (verified) {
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
