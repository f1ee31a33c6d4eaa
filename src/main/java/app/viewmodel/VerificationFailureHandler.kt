/*
 * Implements VerificationCallback by passing each verification it receives to the SDK manager
 * singleton's failedArtifactsVerification.
 */
package app.viewmodel

import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentVerification

class VerificationFailureHandler(private val viewModel: ScanViewModel2) : VerificationCallback {
    override fun onResult(verification: DocumentVerification) {
        VerifySDKManager.getInstance().failedArtifactsVerification(verification)
    }
}
