package app.callbacks

import android.content.Intent
import app.passport.LivenessConfig
import app.passport.ScanSession
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

/**
 * On a passing result, marks checks whose data is still absent as done, then opens the full
 * liveness screen.
 */
class LaunchLivenessHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(livenessPassed: Boolean) {
        if (livenessPassed) {
            // Set flags as needed
            if (LivenessConfig.activeAuth &&
                ScanSession.appConfig.selfieImage == null
            ) {
                // Active authentication counts as done when no selfie was captured.
                ScanSession.appConfig.activeAuthDone = true
            }

            if (LivenessConfig.pacAuth &&
                ScanSession.appConfig.livenessData == null
            ) {
                // PAC counts as done when no liveness data exists.
                ScanSession.appConfig.pacDone = true
            }
            val intent = Intent(activity, LiveNessActivity::class.java)
            activity.livenessResultLauncher.launch(intent)
        }
    }
}
