/*
 * Switches the skip-NFC liveness screen to its error state. It stops and hides the loading view,
 * shows the error text and view, marks each enabled check as done in the app config and then
 * reports the error to the view model's error handler.
 */
package app.callbacks

import android.view.View
import app.passport.LivenessConfig
import app.passport.ScanSession
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class ShowErrorCoroutine(
    private val activity: SkipNfcLiveNessActivity
) {
    fun run() {
        activity.binding.loadingView.clearAnimation()
        activity.binding.loadingView.visibility = View.GONE
        activity.binding.statusText.setText(
            activity.getString(R.string.some_thing_went_wrong)
        )
        activity.binding.errorView.visibility = View.VISIBLE

        // Both flags on sets both activeAuthDone and pacDone. frameProcessing alone sets only
        // activeAuthDone, passiveLiveness alone sets only pacDone, and with neither flag on no
        // flag is set.
        if (LivenessConfig.frameProcessing &&
            LivenessConfig.passiveLiveness
        ) {
            ScanSession.getAppConfig().activeAuthDone = true
            ScanSession.getAppConfig().pacDone = true
        } else if (LivenessConfig.frameProcessing) {
            ScanSession.getAppConfig().activeAuthDone = true
        } else if (LivenessConfig.passiveLiveness) {
            ScanSession.getAppConfig().pacDone = true
        }

        SkipNfcLiveNessActivity.Companion.getViewModel(activity)
            .errorHandler.onValidationError()
    }
}
