/*
 * Wraps the native face detector and liveness checker. detectAndCropFace runs liveness on only the
 * first detected box, writes the score into that box's confidence and times the liveness step. A
 * frame with no face gives an empty DetectionResult. release destroys both engines.
 */
package app.face

import android.content.res.AssetManager
import android.util.Log
import rentabex.mv.engine.FaceDetectors
import rentabex.mv.engine.Lives

class FaceDetector2(val assetManager: AssetManager) {

    val faceDetectors = FaceDetectors()
    val livenessDetector = Lives()

    fun release() {
        faceDetectors.destroy()
        livenessDetector.destroy()
    }

    fun detectAndCropFace(
        yuv: ByteArray,
        width: Int,
        height: Int,
        rotation: Int
    ): DetectionResult {
        val faceBoxes = faceDetectors.detect(yuv, width, height, rotation)
        Log.d("TAG", "detectAndCropFace:box $faceBoxes")
        if (faceBoxes.isNotEmpty()) {
            val prev = System.currentTimeMillis()
            val faceBox = faceBoxes[0]
            val confidence = livenessDetector.detectLiveness(yuv, width, height, rotation, faceBox)
            faceBox.confidence = confidence
            return DetectionResult(faceBox, System.currentTimeMillis() - prev)
        }
        return DetectionResult()
    }
}
