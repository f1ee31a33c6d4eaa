/*
 * Uploads one multipart file part using a bearer token and an app key, and returns the mapped
 * upload response or an ErrorResult.
 */
package app.core

import app.passport.ErrorResult
import rentabex.verify.sdkNew.R
import okhttp3.MultipartBody
import kotlinx.coroutines.CancellationException

internal class UploadImageLambda(
    private val service: VerificationRepository,
    private val token: String,
    private val appKey: String,
    private val part: MultipartBody.Part
) {
    /**
     * Returns the mapped upload response or an ErrorResult; exceptions other than cancellation
     * never reach the caller.
     */
    suspend operator fun invoke(): Any {
        return try {
            val response = service.apiService.uploadFile(
                "Bearer $token",
                appKey,
                part
            )

            service.mapUploadResponse(response)

        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine stops instead of receiving an
            // ErrorResult.
            throw e
        } catch (e: Exception) {
            // Uses the localized unknown-error string when the exception has no message.
            ErrorResult(e.localizedMessage ?: service.context.getString(R.string.error_unknown))
        }
    }
}
