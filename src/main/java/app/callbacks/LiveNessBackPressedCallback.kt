/*
 * Shows the activity's back dialog on every back press, ignoring the callback argument and leaving
 * the callback enabled.
 */
package app.callbacks

import androidx.activity.OnBackPressedCallback
import rentabex.verify.sdk.ui.LiveNessActivity

class LiveNessBackPressedCallback(private val activity: LiveNessActivity): (OnBackPressedCallback) -> Unit {
    override fun invoke(callback: OnBackPressedCallback) {
        activity.showBackDialog()
    }
}
