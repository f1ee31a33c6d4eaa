/*
 * Passes the received boolean screen state straight to the activity's updateScreenState.
 */
package app.callbacks

import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class SkipNfcResultHandler(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(screenState: Boolean) {
        activity.updateScreenState(screenState)
    }
}
