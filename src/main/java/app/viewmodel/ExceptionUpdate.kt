/*
 * Turns a caught exception into a failed scan result on the view model's verificationResult, using
 * the exception's message or else a localized generic error text.
 */
package app.viewmodel

import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.model.ScanDocumentResult

internal class ExceptionUpdate(
    private val viewModel: ScanDocumentViewModel,
    private val exception: Exception
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val message = exception.message
            ?: viewModel.application.getString(rentabex.verify.sdkNew.R.string.unexpected_error_occurred)
        viewModel.verificationResult.value = ScanDocumentResult.ScanDocumentResponse(false, message, "")
    }
}
