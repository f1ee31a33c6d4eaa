/*
 * Runs login and token-refresh requests on the injected dispatcher and turns each Retrofit
 * response into a UiState. login and refreshToken each build a one-shot call object that calls
 * apiService and then passes the response back to the matching handle method here. A failed
 * response becomes an ErrorResult carrying the error body text, or a localized fallback when there
 * is none.
 */
package app.core

import android.content.Context
import app.network.ApiService
import app.passport.ErrorResult
import app.passport.SuccessResult
import app.passport.UiState
import app.model.AuthRequest
import app.model.RefreshTokenRequest
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.RefreshTokenResponse
import rentabex.verify.sdkNew.R
import retrofit2.Response

class AuthRepository(
    val apiService: ApiService,
    val context: Context,
    private val ioDispatcher: CoroutineDispatcher
) {
    suspend fun login(request: AuthRequest): UiState = withContext(ioDispatcher) { LoginCall(this@AuthRepository, request)() }

    suspend fun refreshToken(request: RefreshTokenRequest): UiState =
        withContext(ioDispatcher) { RefreshTokenCall(this@AuthRepository, request)() }

    /**
     * A 2xx body is cast to AuthResponse, and a null body gives the "body null" string. If the
     * cast throws, LoginCall catches the exception and turns it into an ErrorResult.
     */
    fun handleLoginResponse(response: Response<*>): UiState {
        return if (response.isSuccessful) {
            response.body()?.let { SuccessResult(it as AuthResponse) }
                ?: ErrorResult(context.getString(R.string.error_response_body_null))
        } else {
            ErrorResult(
                response.errorBody()?.string() ?: context.getString(R.string.error_unknown)
            )
        }
    }

    /**
     * This works like handleLoginResponse, except that a 2xx body is cast to RefreshTokenResponse.
     */
    fun handleRefreshResponse(response: Response<*>): UiState {
        return if (response.isSuccessful) {
            response.body()?.let { SuccessResult(it as RefreshTokenResponse) }
                ?: ErrorResult(context.getString(R.string.error_response_body_null))
        } else {
            ErrorResult(
                response.errorBody()?.string() ?: context.getString(R.string.error_unknown)
            )
        }
    }
}
