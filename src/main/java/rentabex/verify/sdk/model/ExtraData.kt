package rentabex.verify.sdk.model

/**
 * Extra values the host app hands to initialize(); they are kept in the config, not sent with the
 * login request.
 */
data class ExtraData(
    val values: Map<String, String> = emptyMap()
)
