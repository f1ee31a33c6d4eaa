/*
 * Fetches the scan result for a document and session with a bearer token. It returns the mapped
 * result, or an ErrorResult for any failure other than cancellation.
 */
package app.core

import app.passport.ErrorResult
import rentabex.verify.sdkNew.R
import kotlinx.coroutines.CancellationException

internal class VerificationRequestLambda(
    private val service: VerificationRepository,
    private val token: String,
    private val documentId: String,
    private val sessionId: String
) {
    suspend operator fun invoke(): Any {
        return try {
            // documentId is passed as the appKey argument and sessionId as id.
            val response = service.apiService.getScanResult(
                "Bearer $token",
                appKey = documentId,
                id = sessionId
            )

            service.mapScanResponse(response)

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: service.context.getString(R.string.error_unknown))
        }
    }
}
