/*
 * Turns the selfie bytes held by the ScanSession singleton into a portrait Bitmap. load decodes
 * them, rotates wide images, and logs any failure through the activity's logger before rethrowing
 * it, so callers get either a bitmap or an exception.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.passport.ScanSession
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class ActiveLivenessImageLoader(private val activity: SkipNfcLiveNessActivity) {
    suspend fun load(): Bitmap {
        val bytes = ScanSession.instance()
            .selfieImage
        if (bytes != null) {
            try {
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw IllegalStateException("Failed to decode active liveNess image")
                val matrix = Matrix()
                // A wider-than-tall image is turned 270 degrees, so 1280x720 becomes 720x1280. A
                // square or portrait image is returned as decoded.
                val rotationAngle = if (bitmap.width > bitmap.height) 270f else 0f
                matrix.postRotate(rotationAngle)
                if (rotationAngle == 0f) {
                    return bitmap
                }
                val rotatedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    matrix,
                    true
                )
                // createBitmap can return the source itself, so the source is recycled only when a
                // new bitmap was made.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle()
                }
                return rotatedBitmap
            } catch (e: Exception) {
                activity.logger.log("Error processing active liveNess image : $e")
                throw e
            }
        }
        activity.logger.log("Active liveNess image bytes are null")
        throw IllegalStateException("Active liveNess image not found")
    }
}
