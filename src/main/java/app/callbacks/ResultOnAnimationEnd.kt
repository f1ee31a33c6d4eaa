/*
 * When the animation ends, hides the status text, sets the activity's result to RESULT_OK and
 * finishes the activity, after calling the base class handler.
 */
package app.callbacks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import rentabex.verify.sdk.ui.LiveNessActivity

class ResultOnAnimationEnd(
    private val activity: LiveNessActivity
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.binding.statusText.visibility = View.INVISIBLE
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
