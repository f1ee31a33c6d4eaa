package rentabex.verify.sdk.model

/**
 * Refresh answer: the new access token and its expiry.
 */
data class RefreshTokenResponse(
    val data: TokenData? = null
) {
    /**
     * Both fields may be null; check accessToken before use.
     */
    data class TokenData(
        val accessToken: String? = null,
        val accessTokenExpireAt: Long? = null
    )
}
