package app.viewmodel

import android.graphics.Bitmap

/** Receives the face cropped from the document, or null when none was found. */
interface FaceDetectionListener {
    /**
     * May be called with null, so implementations need a path for when no face was found.
     */
    fun onBitmapCaptured(bitmap: Bitmap?)
}
