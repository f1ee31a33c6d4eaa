/*
 * Finishes the held context when it is an Activity; for any other context, invoking it does
 * nothing.
 */
package app.callbacks

import android.app.Activity
import android.content.Context

class FinishActivityAction(private val context: Context) : () -> Unit {
    private val activity: Activity?
        get() = context as? Activity

    override fun invoke() {
        activity?.finish()
    }
}
