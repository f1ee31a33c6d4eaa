package rentabex.verify.sdk.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The face oval drawn over the liveness camera preview. [rect] is the oval's bounds in this view's
 * coordinates; [ovalColor] is the colour of its outline.
 */
class CoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val rect = RectF()
    var ovalColor: Int = Color.WHITE

    /** The same colour as [ovalColor], under the name the liveness callbacks use. */
    var overlayColor: Int
        get() = ovalColor
        set(value) { ovalColor = value }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 8f }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // An upright oval, 70% of the width wide and 1.3 times as tall, centred a little above the middle.
        val halfWidth = w * 0.35f
        // The height is capped at 80% of the view. At 1000 x 2000 px the oval is 700 x 910 px; at
        // 1000 x 800 px it is only 700 x 640 px.
        val halfHeight = minOf(halfWidth * 1.3f, h * 0.4f)
        rect.set(w / 2f - halfWidth, h * 0.45f - halfHeight, w / 2f + halfWidth, h * 0.45f + halfHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The colour is read on every draw, so a new ovalColor needs invalidate() before it shows.
        paint.color = ovalColor
        canvas.drawOval(rect, paint)
    }
}
