/*
 * Posts a successful scan result carrying the given verification id after a submission succeeds,
 * using the response's message when present.
 */
package app.viewmodel

import app.passport.UiState
import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerificationResponse

internal class SubmitSuccessUpdate(
    private val viewModel: ScanDocumentViewModel,
    private val result: UiState,
    private val verificationId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This cast is non-null, so data must hold a VerificationResponse; only a null message,
        // not null data, reaches the localized success string.
        val message = (result.data as VerificationResponse).message
            ?: viewModel.application.getString(rentabex.verify.sdkNew.R.string.verification_submit_success)
        viewModel.verificationResult.value =
            ScanDocumentResult.ScanDocumentResponse(true, message, verificationId)
    }
}
