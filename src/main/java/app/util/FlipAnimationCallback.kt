/*
 * Forwards the end of the flip GIF's animation to host.onAnimationEnd, and does nothing else.
 */
package app.util

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

class FlipAnimationCallback(private val host: CameraXLiveScanner) : Animatable2Compat.AnimationCallback() {
    public override fun onAnimationEnd(drawable: Drawable) {
        host.onAnimationEnd()
    }
}
