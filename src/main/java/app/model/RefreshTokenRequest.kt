package app.model

/**
 * Refresh body: the refresh token handed out by login.
 */
data class RefreshTokenRequest(
    val refreshToken: String,
)
