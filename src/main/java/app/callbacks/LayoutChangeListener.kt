package app.callbacks

import android.view.View
import rentabex.verify.sdk.ui.LiveNessActivity

/**
 * Takes the cover view's size once it is laid out, for scaling face boxes to it, then removes itself.
 */
class LayoutChangeListener(private val activity: LiveNessActivity) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        activity.coverWidth = activity.binding.coverView.width
        activity.coverHeight = activity.binding.coverView.height
        v.removeOnLayoutChangeListener(this)
    }
}
