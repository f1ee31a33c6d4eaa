/*
 * Sends a token refresh through the repository, publishes the result to refreshState, sets the
 * shared access token and, on success, saves the new expiry.
 */
package app.viewmodel

import app.model.RefreshTokenRequest
import app.passport.LivenessConfig
import app.passport.SuccessResult
import kotlinx.coroutines.CoroutineScope
import rentabex.verify.sdk.model.RefreshTokenResponse

class RefreshTokenSuspendLambda(
    private val viewModel: AuthViewModel,
    private val request: RefreshTokenRequest,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val state = viewModel.repository.refreshToken(request)
        viewModel.refreshState.value = state
        // Unlike the expiry, the access token is written before the success check, so a result
        // whose data is null sets it to null.
        LivenessConfig.accessToken = (state.data as RefreshTokenResponse?)?.data?.accessToken
        if (state is SuccessResult<*>) {
            val expireAt = (state.data as RefreshTokenResponse?)?.data?.accessTokenExpireAt
            // The expiry is saved only on success, and a null expireAt is passed on as null.
            viewModel.saveExpiry(
                if (expireAt != null) expireAt.toLong()
                else null,
            )
        }
    }
}
