/*
 * Holds login and token-refresh state as LiveData and schedules a refresh for when the token
 * expires. Login and refresh run in viewModelScope through suspend lambdas given this view model
 * and the request, and saveExpiry keeps at most one scheduled refresh job.
 */
package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.AuthRepository
import app.model.AuthRequest
import app.model.RefreshTokenRequest
import app.passport.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Login and token refresh. What login writes (loginState) is what authResult publishes.
 */
class AuthViewModel(val repository: AuthRepository) : ViewModel() {
    /**
     * state, loginState and authResult are one object, so a value set under any of these names
     * reaches the observers of all three.
     */
    val state = MutableLiveData<UiState?>()
    val loginState: MutableLiveData<UiState?> get() = state
    @Suppress("UNCHECKED_CAST")
    val authResult: LiveData<UiState> get() = state as LiveData<UiState>
    val refreshState = MutableLiveData<UiState?>()
    var refreshToken: String? = null
    /** Refreshes the token when the access token expires (saveExpiry). */
    private var refreshJob: Job? = null

    fun login(request: AuthRequest) {
        viewModelScope.launch { LoginTokenSuspendLambda(this@AuthViewModel, request)(this) }
    }

    fun refreshToken() {
        // Without a stored refresh token, nothing is launched.
        val token = refreshToken ?: return
        viewModelScope.launch { RefreshTokenSuspendLambda(this@AuthViewModel, RefreshTokenRequest(token))(this) }
    }

    fun saveExpiry(expireAt: Long?) {
        // Cancelling first means each call replaces the earlier schedule, and a null expireAt only
        // cancels.
        refreshJob?.cancel()
        if (expireAt != null) refreshJob = viewModelScope.launch {
            // An expireAt 60000 ms from now waits one minute; a time already past gives a
            // non-positive delay, which returns at once.
            delay(expireAt - System.currentTimeMillis())
            refreshToken()
        }
    }
}
