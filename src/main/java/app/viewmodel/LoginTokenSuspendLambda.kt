/*
 * Sends a login request through the view model's repository and publishes the result to
 * loginState. On success it stores the refresh token on the view model, the access token in the
 * shared LivenessConfig, and the expiry.
 */
package app.viewmodel

import app.model.AuthRequest
import app.passport.LivenessConfig
import app.passport.SuccessResult
import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.model.AuthResponse

class LoginTokenSuspendLambda(
    private val viewModel: AuthViewModel,
    private val request: AuthRequest,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val state = viewModel.repository.login(request)
        // The state is published before any token is stored, whatever the outcome.
        viewModel.loginState.value = state
        if (state is SuccessResult<*>) {
            viewModel.refreshToken = (state.data as AuthResponse?)?.data?.refreshToken
            LivenessConfig.accessToken = (state.data as AuthResponse?)?.data?.accessToken
            val expireAt = (state.data as AuthResponse?)?.data?.accessTokenExpireAt
            // A missing expiry is passed on as null rather than skipped.
            viewModel.saveExpiry(
                if (expireAt != null) expireAt.toLong()
                else null,
            )
        }
    }
}
