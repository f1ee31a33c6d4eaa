/*
 * Runs ML Kit face detection in fast mode on an ID card image and passes the cropped face, or
 * null, to the completion handler through FaceCropCallback. A new detector is created for each
 * call and closed once the detection task completes, whether it succeeded or failed.
 */
package app.util

import android.graphics.Bitmap
import app.viewmodel.FaceDetectionHandler
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions

object IdCardFaceDetector {

    fun detectFace(
        idCardBitmap: Bitmap,
        onComplete: FaceDetectionHandler
    ) {
        try {
            val options = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .build()

            val detector: FaceDetector = FaceDetection.getClient(options)
            // Rotation 0 treats the bitmap as already upright.
            val image = InputImage.fromBitmap(idCardBitmap, 0)

            val onFaceCroppedCallback = FaceCropCallback(idCardBitmap, onComplete)

            detector.process(image)
                .addOnSuccessListener { faces ->
                    onFaceCroppedCallback(faces)
                }
                .addOnFailureListener { 
                    // A failed detection gives null, the same result as finding no face.
                    onComplete(null)
                }
                .addOnCompleteListener {
                    detector.close()
                }

        } catch (_: Exception) {
            // Errors thrown while building the detector or starting the task are also reported as
            // null.
            onComplete(null)
        }
    }
}
