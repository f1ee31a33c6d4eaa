/*
 * When the success animation ends, hides the success overlay, reports RESULT_OK to the caller and
 * closes the liveness activity.
 */
package app.callbacks

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View
import rentabex.verify.sdk.ui.LiveNessActivity

class LiveNessSuccessAnimationListener(private val activity: LiveNessActivity) :AnimatorListenerAdapter(){
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        activity.logger.debug("Success animation complete - finishing activity")
        activity.binding.successOverlay.visibility = View.INVISIBLE
        // The result is set before finish, because a result set after finish is not delivered to
        // the caller.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
