/*
 * Takes one CameraX capture for passive liveness and copies its first plane's bytes into the
 * session's livenessImage. A missing media image or a thrown exception is only logged. The frame
 * is closed in every case. Afterward the camera restarts on the UI thread only when
 * LivenessConfig.shouldRestartCamera() allows it, while a capture error always restarts it.
 */
package app.callbacks

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import app.passport.LivenessConfig
import app.passport.ScanSession
import rentabex.verify.sdk.ui.LiveNessActivity

class PassiveLivenessCaptureCallback(
    private val activity: LiveNessActivity
) : ImageCapture.OnImageCapturedCallback() {

    override fun onCaptureSuccess(image: ImageProxy) {
        try {
            // Returning here still runs the finally block, so the frame is closed and the restart
            // check happens.
            val img = image.image ?: run {
                activity.logger.log("Media image is null")
                return
            }
            // Copies the first plane buffer's remaining bytes, the image as delivered.
            val byteArray = img.planes[0].buffer.run {
                val data = ByteArray(remaining())
                get(data)
                data
            }
            // Only the liveness image is set; sodData keeps the document's image.
            ScanSession.appConfig.apply {
                livenessImage = byteArray
            }
        } catch (e: Exception) {
            activity.logger.log("Error saving passive liveness image$e")
        } finally {
            image.close()
            if (LivenessConfig.shouldRestartCamera()) {
                activity.runOnUiThread { activity.restartCamera() }
            } else {
                activity.logger.log("Passive-only liveness - not restarting camera")
            }
        }
    }

    override fun onError(exc: ImageCaptureException) {
        activity.logger.log("Error capturing passive liveness image$exc")
        activity.runOnUiThread { activity.restartCamera() }
    }
}
