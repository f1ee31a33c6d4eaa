package rentabex.verify.sdk.model

/**
 * Upload answer: the key the backend stored the file under.
 */
data class UploadFileResponse(
    val message: String? = null,
    val data: FileData? = null
) {
    /**
     * fileKey is null when the backend returned none.
     */
    data class FileData(
        val fileKey: String? = null
    )
}
