/*
 * Fetches the scan result for one verification id from the repository, logs the outcome, and posts
 * a GetScanResultResponse to resultLiveData. Result types other than success or error post
 * nothing.
 */
package app.viewmodel

import app.passport.ErrorResult
import app.passport.SuccessResult
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdkNew.R

internal class FetchVerificationResultJob(
    private val viewModel: ScanDocumentViewModel,
    private val token: String,
    private val appKey: String,
    private val verificationId: String
) {
    suspend fun fetch() {
        val result =
            viewModel.scanDocumentRepository.fetchScanResult(
                token, appKey, verificationId
            )

        when (result) {
            is SuccessResult<*> -> {
                viewModel.logger.log("GetVerification successful for $verificationId: ${(result.data as ScanData?)?.message}")
                // postValue is used so that this can run on any thread. If a success carries null
                // data, null is posted in place of a response.
                viewModel.resultLiveData.postValue(
                    (result.data as ScanData?)?.let { responseData ->
                        ScanDocumentResult.GetScanResultResponse(
                            true,
                            responseData.message,
                            responseData
                        )
                    }
                )
            }
            is ErrorResult -> {
                viewModel.logger.log("GetVerification failed for $verificationId: ${result.message}")
                // Failures are posted with success false and null data. A null message is replaced
                // by the localized unexpected-error text.
                viewModel.resultLiveData.postValue(
                    ScanDocumentResult.GetScanResultResponse(
                        false,
                        result.message
                            ?: viewModel.application.getString(R.string.unexpected_error_occurred),
                        null
                    )
                )
            }
        }
    }
}
