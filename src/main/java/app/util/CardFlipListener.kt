/*
 * Runs when an animation on animationView ends, and detaches itself so it handles that end only
 * once. If the view model holds no scan, capture or validation error, it hides the scan frame and
 * shows the flip UI. It then decodes and saves the captured bytes as the front-side artifact on an
 * IO coroutine, and loads the card_flip GIF with GifLoadListener.
 */
package app.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.BitmapFactory
import app.passport.ArtifactType
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdkNew.R

class CardFlipListener(private val host: CameraXLiveScanner, private val imageBytes: ByteArray) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        host.binding.animationView.removeAnimatorListener(this)
        // If any one of the three errors is non-null, nothing below happens: no UI change, no save
        // and no GIF.
        if (host.viewModel.scanViewModel.scanError.value == null && host.viewModel.scanViewModel.captureError.value == null && host.viewModel.scanViewModel.validationError.value == null) {
            host.viewModel.scanViewModel.showScanFrame.value = false
            host.viewModel.scanViewModel.showFlipAnimation.value = true
            host.viewModel.scanViewModel.status.value = ""

            // Decoding and saving run on Dispatchers.IO, off the main thread. The GIF load below
            // starts without waiting for them.
            CoroutineScope(Dispatchers.IO).launch {
                val bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                // decodeByteArray gives null for bytes it cannot decode, and then no front-side
                // artifact is saved.
                if (bitmap != null) {
                    host.viewModel.saveArtifact(bitmap, ArtifactType.FRONTSIDE_IMAGE)
                }
            }
            host.logger.log("loading card flip animation")
            Glide.with(host.activity).asGif().load(R.drawable.card_flip).listener(GifLoadListener(host)).into(host.binding.cardFlipImage)
        }
    }
}
