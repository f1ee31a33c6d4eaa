package app.callbacks

import android.app.Activity
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import app.passport.LivenessConfig
import app.passport.ScanSession
import rentabex.verify.sdk.ui.LiveNessActivity

class LivenessImageCaptureCallback(
    private val activity:LiveNessActivity)
    : ImageCapture.OnImageCapturedCallback(){

    override fun onCaptureSuccess(image: ImageProxy) {
        try {
            image.image?.let { mediaImage ->
                val buffer = mediaImage.planes[0].buffer
                // Sized from remaining, so the plane buffer's bytes are copied; plane 0 holds the
                // full encoded image for a JPEG capture.
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)

                // Only the selfie is set; sodData keeps the document's image.
                if (LivenessConfig.isActiveLivenessEnabled()) {
                    ScanSession.appConfig.selfieImage = bytes
                }

                // Unbind the camera
                // Unbinding stops further captures before the success animation is shown.
                activity.cameraProvider?.unbindAll()

                // Update UI
                activity.binding.previewContainer.visibility = View.INVISIBLE
                activity.binding.successContainer.visibility = View.VISIBLE

                // Play animation
                activity.binding.animationView.playAnimation()
                // Set after playAnimation starts, so playback stops at frame 80 instead of the
                // last frame.
                activity.binding.animationView.setMaxFrame(80)
                activity.binding.animationView.addAnimatorListener(
                    ResultOnAnimationEnd(activity))
            }
        } catch (e: Exception) {
            activity.logger.log("Error saving active liveness image" + e)
        } finally {
            // Closed on every path so the capture pipeline can release this frame; also runs when
            // image.image is null.
            image.close()
        }
    }

    override fun onError(exc: ImageCaptureException) {
        // Any capture failure ends the screen as cancelled, with no retry.
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
