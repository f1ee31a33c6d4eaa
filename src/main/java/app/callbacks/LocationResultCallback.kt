/*
 * When a position arrives, starts verification in the activity's view model with the latitude and
 * longitude, reporting through a SubmitResultListener; the address is ignored.
 */
package app.callbacks

import app.passport.PositionListener
import app.viewmodel.SubmitResultListener
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class LocationResultCallback(private val activity: SkipNfcLiveNessActivity) : PositionListener {
    override fun onPosition(address: String, lat: Double, long: Double) {
        val viewModel = activity.viewModel
        viewModel.startVerification(
            lat,
            long,
            SubmitResultListener(viewModel)
        )
    }
}
