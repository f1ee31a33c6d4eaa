package app.util

import android.app.Activity
import android.content.Context
import android.util.TypedValue

/**
 * Turns design sizes (dp, sp) into pixels for the screens and dialogs. On a folded (narrow) screen,
 * under 360 dp wide, the sizes shrink with the width; isFolded() must run first to notice it.
 */
class DensityHelper(private val context: Context) {
    private var scale = 1f

    fun isFolded(activity: Activity): Boolean {
        val widthDp = activity.resources.configuration.screenWidthDp
        // A width of 0 dp means undefined and keeps scale at 1. For example, 320 dp gives a scale
        // of 0.89, so 16 dp becomes about 14.2 dp.
        scale = if (widthDp in 1 until 360) widthDp / 360f else 1f
        return scale < 1f
    }

    private fun px(unit: Int, value: Int): Float =
        TypedValue.applyDimension(unit, value * scale, context.resources.displayMetrics)

    fun dpToPx(dp: Int): Int = px(TypedValue.COMPLEX_UNIT_DIP, dp).toInt()
    fun spToPx(sp: Int): Float = px(TypedValue.COMPLEX_UNIT_SP, sp)

    fun scaleWidth(dp: Int): Int = dpToPx(dp)
    fun scaleHeight(dp: Int): Int = dpToPx(dp)
    fun scaleMargin(dp: Int): Int = dpToPx(dp)
    fun scaleSpacing(dp: Int): Int = dpToPx(dp)
    fun scaleRadius(dp: Int): Float = px(TypedValue.COMPLEX_UNIT_DIP, dp)
    fun scaleTextSize(sp: Int): Float = spToPx(sp)

    fun marginPx(dp: Int): Int = dpToPx(dp)
    fun widthPx(dp: Int): Int = dpToPx(dp)
    fun heightPx(dp: Int): Int = dpToPx(dp)
    fun radiusPx(dp: Int): Float = px(TypedValue.COMPLEX_UNIT_DIP, dp)
    fun textSizePx(sp: Int): Float = spToPx(sp)
}
