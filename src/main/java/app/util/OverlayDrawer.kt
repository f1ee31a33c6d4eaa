package app.util

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.SurfaceHolder
import app.ui.ScanBinding

/**
 * Dims the camera preview around the card window. The window is as wide as the crop of
 * CameraXLiveScanner (the shorter side less 6%) and a card's height, centred at height/heightRatio.
 */
class OverlayDrawer(
    private val activity: Activity,
    private val holder: SurfaceHolder,
    private val binding: ScanBinding,
    private val heightRatio: Double
) {
    fun draw(color: Int) {
        // Returns null when the surface is not ready, and the overlay is then skipped.
        val canvas = holder.lockCanvas() ?: return
        val width = binding.previewView.width.takeIf { it > 0 } ?: canvas.width
        val height = binding.previewView.height.takeIf { it > 0 } ?: canvas.height
        // Clearing first keeps a translucent color from building up across redraws.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.drawColor(color)
        val side = minOf(width, height) * 0.94f
        val centreY = (height / heightRatio).toFloat()
        val clear = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        // The window is side by side/2; for example, on 1080x1920 the side is 1015.2 and the
        // height 507.6.
        canvas.drawRect((width - side) / 2, centreY - side / 4, (width + side) / 2, centreY + side / 4, clear)
        holder.unlockCanvasAndPost(canvas)
    }
}
