/*
 * A true value starts a still capture delivered to a CaptureCallback on the overlay manager's
 * analysis executor. If imageCapture is null, only the log line is written.
 */
package app.callbacks

import app.util.CaptureCallback
import rentabex.verify.sdk.ui.CameraXLiveActivity

class CapturePhotoLambda(private val activity: CameraXLiveActivity) : (Boolean) -> Unit {
    override fun invoke(shouldCapture: Boolean) {
        val overlayManager = activity.cameraOverlayManager
        if (shouldCapture) {
            overlayManager.logger.log("capturing photo")
            overlayManager.imageCapture?.takePicture(overlayManager.analysisExecutor, CaptureCallback(overlayManager))
        }
    }
}
