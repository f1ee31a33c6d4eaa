package rentabex.verify.sdk.model

/**
 * Results delivered to the host's callbacks and between the SDK's view models.
 */
sealed class ScanDocumentResult {
    /**
     * Outcome of verify(); on success data holds the verification id.
     */
    data class ScanDocumentResponse(
        val result: Boolean,
        val message: String?,
        val data: String = ""
    ) : ScanDocumentResult() {
        /**
         * Only the negation of result; there is no third state.
         */
        val isFailed: Boolean
            get() = !result
    }

    /**
     * Outcome of getVerificationResult(); data is null on failure.
     */
    data class GetScanResultResponse(
        val result: Boolean,
        val message: String?,
        val data: ScanData?
    ) : ScanDocumentResult()

    /**
     * The file key the backend gave an uploaded artifact.
     */
    data class FileKeyResult(
        val fileKey: String,
        val artifactType: String
    ) : ScanDocumentResult()

    /**
     * A single shared instance that carries no details of what went wrong.
     */
    object Error : ScanDocumentResult()
}
