/*
 * Performs one token refresh and maps the response through handleRefreshResponse. Every thrown
 * Exception becomes an ErrorResult carrying its message or a localized fallback.
 */
package app.core

import app.model.RefreshTokenRequest
import app.passport.ErrorResult
import app.passport.UiState
import rentabex.verify.sdkNew.R

class RefreshTokenCall(
    private val repository: AuthRepository, private val request: RefreshTokenRequest
) {
    suspend operator fun invoke(): UiState {
        return try {
            val response = repository.apiService.refreshToken(request)
            repository.handleRefreshResponse(response)
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
        }
    }
}
