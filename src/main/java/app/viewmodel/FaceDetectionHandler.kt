/*
 * Acts as a nullable-bitmap callback that passes every bitmap, null included, to the optional
 * listener and logs a debug line on null.
 */
package app.viewmodel

import android.graphics.Bitmap
import android.util.Log

class FaceDetectionHandler(
    private val listener: BitmapCaptureHandler?
) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        if (bitmap != null) {
            listener?.onBitmapCaptured(bitmap)
        } else {
            listener?.onBitmapCaptured(null)
            Log.d("FaceDetector", "No faces detected")
        }
    }
}
