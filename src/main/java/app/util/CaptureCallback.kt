/*
 * Handles a still photo from ImageCapture. It turns the frame into an upright bitmap with ML Kit,
 * using the frame's rotation. For the e-passport document type, the bitmap goes to
 * host.croppedBitmap and finalizeCrop. For other types, it is compressed to JPEG and the bytes go
 * to finishCapture or saveCaptureData, depending on which card sides are scanned.
 */
package app.util

import android.graphics.Bitmap
import android.media.Image
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.ImageConvertUtils
import rentabex.verify.sdkNew.R
import java.io.ByteArrayOutputStream

/**
 * Callback for capturing images.
 */
class CaptureCallback(private val host: CameraXLiveScanner) : ImageCapture.OnImageCapturedCallback() {
    override fun onCaptureSuccess(image: ImageProxy) {
        // Caps the scan animation at frame 80 as soon as a capture arrives.
        host.binding.scanAnimation.setMaxFrame(80)
        super.onCaptureSuccess(image)
        // Handle the captured image here
        if (host.viewModel.scanViewModel.documentType.value!!.equals(host.activity.getString(R.string.e_passport), true)) {
            // With no underlying media image, the proxy is closed and nothing else happens.
            val mediaImage: Image = image.image ?: run {
                image.close()
                return
            }
            // Getting input image from mediaImage using MLKit
            val inputImage = InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)
            try {
                val correctedBitmap = ImageConvertUtils.getInstance().convertToUpRightBitmap(inputImage)
                // Save the corrected bitmap to the class property
                host.croppedBitmap = correctedBitmap
                // Proceed with the remaining steps
                host.finalizeCrop()
            } catch (e: Exception) {
                // Conversion or handoff failures are only printed: the host gets no error callback
                // from this branch.
                e.printStackTrace()
            }
        }
        else {
            val mediaImage: Image = image.image ?: run {
                image.close()
                return
            }
            // Getting input image from mediaImage using MLKit
            val inputImage = InputImage.fromMediaImage(mediaImage, image.imageInfo.rotationDegrees)
            try {
                val correctedBitmap = ImageConvertUtils.getInstance().convertToUpRightBitmap(inputImage)
                val out = ByteArrayOutputStream()
                // Quality 100 means the JPEG uses the least compression.
                correctedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                // The bitmap can be recycled here because its pixels are already encoded into out.
                correctedBitmap.recycle()
                // finishCapture runs only when frontSideScanned is true and backSideScanned is
                // exactly false. If backSideScanned is null or true, the bytes go to
                // saveCaptureData.
                if (host.viewModel.scanViewModel.frontSideScanned.value == true && host.viewModel.scanViewModel.backSideScanned.value == false) {
                    host.finishCapture(out)
                } else {
                    host.saveCaptureData(out)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
