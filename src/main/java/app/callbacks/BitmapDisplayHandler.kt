/*
 * Shows a captured bitmap in the activity's capturedImage view; a null bitmap leaves the current
 * image unchanged.
 */
package app.callbacks

import android.graphics.Bitmap
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class BitmapDisplayHandler(private val activity: SkipNfcLiveNessActivity) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        if (bitmap != null) {
            activity.binding.capturedImage.setImageBitmap(bitmap)
        }
    }
}
