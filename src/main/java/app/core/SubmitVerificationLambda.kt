/*
 * Sends a document verification to the API with a bearer token and session id. It returns the
 * repository's mapped response, or an ErrorResult when the call fails.
 */
package app.core

import app.passport.ErrorResult
import app.util.GsonProvider
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.SubmitVerification
import rentabex.verify.sdkNew.R
import kotlinx.coroutines.CancellationException

internal class SubmitVerificationLambda(
    private val verification: DocumentVerification,
    private val service: VerificationRepository,
    private val token: String,
    private val sessionId: String
) {
    suspend operator fun invoke(): Any {
        return try {
            val gson = GsonProvider.gson
            // A JSON round trip through the shared Gson converts DocumentVerification into
            // SubmitVerification, so fields carry over by their serialized names.
            val json = gson.toJson(verification)
            val mapped = service.apiService.submitVerification(
                "Bearer $token",
                sessionId,
                gson.fromJson(json, SubmitVerification::class.java)
            )

            service.mapVerificationResponse(mapped)

        } catch (e: CancellationException) {
            // Rethrowing lets coroutine cancellation propagate instead of becoming an ErrorResult.
            throw e
        } catch (e: Exception) {
            // Any failure but cancellation, including mapping, becomes an ErrorResult with the
            // message or the unknown-error text.
            ErrorResult(e.localizedMessage ?: service.context.getString(R.string.error_unknown))
        }
    }
}
