/*
 * Posts a failed scan result built from the UI state's own message, or a localized generic error
 * text when that message is null; unlike the submit updates it never reads data.
 */
package app.viewmodel

import app.passport.UiState
import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.model.ScanDocumentResult

internal class UnexpectedErrorResultUpdate(
    private val viewModel: ScanDocumentViewModel,
    private val result: UiState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val message = result.message
            ?: viewModel.application.getString(rentabex.verify.sdkNew.R.string.unexpected_error_occurred)
        viewModel.verificationResult.value = ScanDocumentResult.ScanDocumentResponse(false, message, "")
    }
}
