/*
 * A countdown that ticks each second but acts only when it finishes: with no face found, it shows
 * the retry overlay and sets the timeout to 15000 ms; otherwise it restarts the activity's timer.
 * A null timer throws, and the catch prints the error.
 */
package app.callbacks

import android.os.CountDownTimer
import rentabex.verify.sdk.ui.LiveNessActivity

class LivenessCountdownTimer(
    private val activity: LiveNessActivity,
    millis: Long
) : CountDownTimer(millis, 1000L) {

    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        try {
            if (!activity.result.hasFace) {
                activity.showRetryOverlay()
                activity.timeoutMillis = 15000L
            } else {
                activity.countDownTimer!!.start()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
