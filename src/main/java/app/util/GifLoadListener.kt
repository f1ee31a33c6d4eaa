/*
 * Glide listener for the card-flip GIF. A failed load is left to Glide alone. Once the GIF is
 * ready, it shows the turn-document instruction and sets the GIF to play once. It then registers
 * FlipAnimationCallback so the host learns when the single play has ended.
 */
package app.util

import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import rentabex.verify.sdkNew.R

class GifLoadListener(private val host: CameraXLiveScanner) : RequestListener<GifDrawable> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>, isFirstResource: Boolean): Boolean {
        // Returning false lets Glide go on with its normal failure handling for the target.
        return false
    }

    override fun onResourceReady(resource: GifDrawable, model: Any, target: Target<GifDrawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        host.binding.instructionText.visibility = View.VISIBLE
        host.binding.instructionText.text = host.activity.getString(R.string.turn_document)
        host.logger.log("resource ready to load")
        // A loop count of 1 means the GIF stops after one play, so its animation-end callback can
        // fire.
        resource.setLoopCount(1)
        resource.registerAnimationCallback(FlipAnimationCallback(host))
        // Returning false lets Glide put the drawable into cardFlipImage as usual.
        return false
    }
}
