/*
 * Shows a non-null bitmap in the activity's preview image. A null bitmap leaves the preview as it
 * was.
 */
package app.callbacks

import android.graphics.Bitmap
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class BitmapPreviewLambda(private val activity: SkipNfcLiveNessActivity) : (Bitmap?) -> Unit {
    override fun invoke(bitmap: Bitmap?) {
        bitmap?.let { activity.binding.previewImage.setImageBitmap(it) }
    }
}
