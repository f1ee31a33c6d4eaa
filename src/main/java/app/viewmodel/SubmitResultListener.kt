/*
 * Sends each finished DocumentVerification handed to this callback on to VerifySDKManager for
 * submission.
 */
package app.viewmodel

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentVerification

class SubmitResultListener(private val viewModel: ScanViewModel2) : VerificationCallback {
    override fun onResult(result: DocumentVerification) {
        VerifySDKManager.getInstance().submitVerification(result)
    }
}
