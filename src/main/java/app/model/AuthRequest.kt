package app.model

/**
 * Login body. The third value is optional extra data; the SDK sends null.
 */
data class AuthRequest(
    val sdkKey: String,
    val sdkSecret: String,
    val extra: Any? = null,
)
