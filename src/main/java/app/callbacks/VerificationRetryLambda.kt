/*
 * A false value does nothing. A true value retries while attempts remain, or otherwise goes to the
 * failure path. Both paths request location permission, each with its own position callback.
 */
package app.callbacks

import android.view.View
import app.passport.ActivityResultRequest
import app.util.PermissionRequester
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

class VerificationRetryLambda(private val activity: SkipNfcLiveNessActivity) : (Boolean) -> Unit{
    override fun invoke(value: Boolean) {
        if (value) {
            // With maxRetries 3, calls at attempts 0, 1 and 2 retry and leave attempts at 3. The
            // next true value goes to the failure path.
            if (activity.attempts < activity.maxRetries) {
                activity.attempts++
                activity.binding.statusText.text = activity.getString(
                    R.string.validating)
                activity.binding.progressView.visibility = View.VISIBLE
                activity.setupLayout()
                PermissionRequester.request(
                    activity,
                    ActivityResultRequest(
                        activity, LocationResultCallback(activity)
                    )
                )
            } else {
                // The flag limits the failure request to once per activity instance, even when
                // more true values arrive.
                if (!activity.failedVerificationRequested) {
                    activity.failedVerificationRequested = true
                    PermissionRequester.request(
                        activity,
                        ActivityResultRequest(activity, FailedVerificationLocationCallback(activity))
                    )
                }
            }
        }
    }
}
