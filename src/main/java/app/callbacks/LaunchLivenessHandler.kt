package app.callbacks

import android.content.Intent
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * When liveness is still needed (the livenessNeeded flag), opens the full liveness screen.
 */
class LaunchLivenessHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(livenessNeeded: Boolean) {
        if (livenessNeeded) {
            // Checks that end without data are marked done when the liveness screen returns
            // (SkipNfcLiveNessActivity's result, handleLivenessImage), not before it opens.
            val intent = Intent(activity, LiveNessActivity::class.java)
            activity.livenessResultLauncher.launch(intent)
        }
    }
}
