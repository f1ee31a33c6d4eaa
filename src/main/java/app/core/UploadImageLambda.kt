package app.core

import app.passport.ErrorResult
import rentabex.verify.sdkNew.R
import okhttp3.MultipartBody

internal class UploadImageLambda(
    private val service: VerificationRepository,
    private val token: String,
    private val documentId: String,
    private val part: MultipartBody.Part
) {
    /**
     * Returns the mapped upload response or an ErrorResult; exceptions never reach the caller.
     */
    suspend operator fun invoke(): Any {
        return try {
            val response = service.apiService.uploadFile(
                "Bearer $token",
                documentId,
                part
            )

            service.mapUploadResponse(response)

        } catch (e: Exception) {
            // Falls back to the localized unknown-error text when the exception carries no
            // message.
            ErrorResult(e.localizedMessage ?: service.context.getString(R.string.error_unknown))
        }
    }
}
