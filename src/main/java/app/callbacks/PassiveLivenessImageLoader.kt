/*
 * Loads the liveness bytes from the ScanSession singleton as a portrait Bitmap. Missing bytes,
 * undecodable data and bitmap errors are each logged through the activity's logger and then thrown
 * to the caller.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import app.passport.ScanSession
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class PassiveLivenessImageLoader(private val activity: SkipNfcLiveNessActivity) {
    suspend fun load(): Bitmap {
        val bytes = ScanSession.instance()
            .livenessData
        if (bytes != null) {
            try {
                val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw IllegalStateException("Failed to decode passive liveNess image")
                val matrix = Matrix()
                // Only landscape images are rotated, e.g. 1920x1080 turns 270 degrees into
                // 1080x1920. Any other shape returns early without a copy.
                val rotationAngle = if (bitmap.width > bitmap.height) 270f else 0f
                matrix.postRotate(rotationAngle)
                if (rotationAngle == 0f) {
                    return bitmap
                }
                val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle()
                }
                return rotatedBitmap
            } catch (e: Exception) {
                // The exception is rethrown after logging, so the caller still sees the failure.
                activity.logger.log("Error processing passive liveNess image : $e")
                throw e
            }
        }
        activity.logger.log("Passive liveNess image bytes are null")
        throw IllegalStateException("Passive liveNess image not found")
    }
}
