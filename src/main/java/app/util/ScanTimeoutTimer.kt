package app.util

import android.os.CountDownTimer

/**
 * Counts down a scan attempt; when it runs out, scanning is shown as stopped with the hint, so the
 * user can go on with the next button.
 */
class ScanTimeoutTimer(private val host: CameraXLiveScanner, millis: Long) : CountDownTimer(millis, 1000) {
    /**
     * Ticks every second but does nothing; only onFinish acts.
     */
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        host.resetCardState()
    }
}
