/*
 * Once a position arrives, starts verification with its latitude and longitude and sends the
 * outcome to a VerificationFailureHandler. The address string is not used.
 */
package app.callbacks

import app.passport.PositionListener
import app.viewmodel.VerificationFailureHandler
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class FailedVerificationLocationCallback(private val activity: SkipNfcLiveNessActivity) : PositionListener {
    override fun onPosition(address: String, latitude: Double, longitude: Double) {
        val viewModel = activity.viewModel
        val callback = VerificationFailureHandler(viewModel)
        viewModel.startVerification(latitude, longitude, callback)
    }
}
