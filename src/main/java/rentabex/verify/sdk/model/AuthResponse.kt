/*
 * Every property has a default. The message, data, tokens, expiry, sdkConfig and nfcMaximumRetries
 * default to null, and each SdkConfig feature flag defaults to false, so a flag that is never set
 * reads as off.
 */
package rentabex.verify.sdk.model

/**
 * Login answer: the tokens, the access token's expiry and the feature flags of the SDK's config.
 */
data class AuthResponse(
    val message: String? = null,
    val data: AuthData? = null
) {
    data class AuthData(
        val sdkConfig: SdkConfig? = null,
        val accessToken: String? = null,
        val refreshToken: String? = null,
        val accessTokenExpireAt: Long? = null
    )

    data class SdkConfig(
        val isNfcScanningEnabled: Boolean = false,
        val isFaceMatchingEnabled: Boolean = false,
        val isActiveLivenessEnabled: Boolean = false,
        val isPassiveLivenessEnabled: Boolean = false,
        val isOcrEnabled: Boolean = false,
        val isMrzEnabled: Boolean = false,
        val showInstructions: Boolean = false,
        val isNfcSkippable: Boolean = false,
        val nfcMaximumRetries: Int? = null
    )
}
