/*
 * Crops a detected face, with padding, out of the source bitmap and hands the crop to the handler.
 * It passes null when there is no face, when the padded box has no area or when cropping throws.
 * It is a function object, so a detector's success listener can call it directly with the face
 * list.
 */
package app.util

import android.graphics.Bitmap
import app.viewmodel.FaceDetectionHandler
import com.google.mlkit.vision.face.Face
import kotlin.math.max
import kotlin.math.min

class FaceCropCallback(
    private val bitmap: Bitmap,
    private val onResult: FaceDetectionHandler
) : (List<Face>) -> Unit {
    override fun invoke(faces: List<Face>) {
        // An empty face list yields null rather than a crop.
        if (faces.isEmpty()) {
            onResult(null)
            return
        }

        try {
            // With exactly two faces, the one with the larger bounding box is used
            val face = if (faces.size == 2) {
                faces.maxByOrNull { it.boundingBox.width() * it.boundingBox.height() }
            } else {
                // With one face, or three or more, only the first face in the list is used.
                faces[0]
            }
            val faceBounds = face!!.boundingBox

            // Each side is widened by a fifth of the face size, clamped to the bitmap
            val paddingRatio = 0.2f
            // For a box with left=100 and width=50 the padding is 10, so left becomes 90; a box
            // with left=5 gives -5, which is clamped to 0, and toInt truncates the float result.
            val left = max(0, (faceBounds.left - faceBounds.width() * paddingRatio).toInt())
            val top = max(0, (faceBounds.top - faceBounds.height() * paddingRatio).toInt())
            val right = min(bitmap.width, (faceBounds.width() * paddingRatio + faceBounds.right).toInt())
            val bottom = min(bitmap.height, (faceBounds.height() * paddingRatio + faceBounds.bottom).toInt())

            // Clamping can leave no area when the box lies outside the bitmap, and such boxes or
            // degenerate ones give null instead of reaching createBitmap.
            if (right <= left || bottom <= top ||
                faceBounds.width() <= 0 || faceBounds.height() <= 0
            ) {
                onResult(null)
                return
            }

            val croppedBitmap = Bitmap.createBitmap(
                bitmap, left, top, right - left, bottom - top
            )
            onResult(croppedBitmap)
        } catch (_: Exception) {
            // Any exception during selection or cropping reaches the handler as null instead of
            // propagating.
            onResult(null)
        }
    }
}
