package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** After the passport's capture animation, the scan goes on to the uploads and the next step. */
class CaptureAnimationListener(private val host: CameraXLiveScanner) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Removed first, so replaying animationView does not start the scan a second time.
        host.binding.animationView.removeAnimatorListener(this)
        host.viewModel.startScan(host.activity)
    }
}
