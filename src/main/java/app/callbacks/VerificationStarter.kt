/*
 * When asked to start, requests permissions through PermissionRequester with an
 * ActivityResultRequest carrying a LocationResultCallback, whose onPosition starts verification;
 * false does nothing.
 */
package app.callbacks

import app.passport.ActivityResultRequest
import app.util.PermissionRequester
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity

class VerificationStarter(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit {
    override fun invoke(shouldStart: Boolean) {
        if (shouldStart) {
            val callback = LocationResultCallback(activity)
            PermissionRequester.request(
                activity, ActivityResultRequest(
                    activity,
                    callback
                )
            )
        }
    }
}
