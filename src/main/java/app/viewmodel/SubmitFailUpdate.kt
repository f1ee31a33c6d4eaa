/*
 * Posts a failed scan result after a verification submission fails, taking its text from the
 * response carried in the UI state's data.
 */
package app.viewmodel

import app.passport.UiState
import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerificationResponse

internal class SubmitFailUpdate(
    private val viewModel: ScanDocumentViewModel,
    private val result: UiState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The nullable cast lets null data fall through to the localized submit-failure string
        // instead of throwing.
        val message = (result.data as VerificationResponse?)?.message
            ?: viewModel.application.getString(rentabex.verify.sdkNew.R.string.verification_submit_fail)
        viewModel.verificationResult.value = ScanDocumentResult.ScanDocumentResponse(false, message, "")
    }
}
