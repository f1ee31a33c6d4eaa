package app.util

import android.graphics.Bitmap
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer

/** Reads a barcode or QR code from a bitmap with ZXing. */
object BarcodeDecoder {
    /** The code's text, or null when the bitmap holds none ZXing can read. */
    fun decode(bitmap: Bitmap): String? {
        // One int per pixel, so memory is width x height x 4 bytes; for example, 1920x1080 takes
        // about 8.3 MB.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return try {
            MultiFormatReader().decode(
                BinaryBitmap(HybridBinarizer(source)),
                mapOf(DecodeHintType.TRY_HARDER to true)
            ).text
        } catch (e: NotFoundException) {
            // Only NotFoundException maps to null; other ZXing decode exceptions reach the caller.
            null
        }
    }
}
