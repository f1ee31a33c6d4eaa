/*
 * Performs one login request and maps the response through handleLoginResponse.
 * CancellationException is rethrown so that coroutine cancellation propagates. Any other exception
 * becomes an ErrorResult with its message or a localized fallback.
 */
package app.core

import app.model.AuthRequest
import app.passport.ErrorResult
import app.passport.UiState
import rentabex.verify.sdkNew.R
import kotlinx.coroutines.CancellationException

class LoginCall(private val repository: AuthRepository, private val request: AuthRequest) {

    suspend operator fun invoke(): UiState {
        return try {
            val response = repository.apiService.login(request)
            repository.handleLoginResponse(response)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ErrorResult(e.localizedMessage ?: repository.context.getString(R.string.error_unknown))
        }
    }
}
