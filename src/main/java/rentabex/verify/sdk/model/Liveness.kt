package rentabex.verify.sdk.model

/**
 * Which liveness checks ran and the retry value; Liveness() means none ran and is left out of the
 * request.
 */
data class Liveness(
    val active: Boolean = false,
    val passive: Boolean = false,
    val retry: String? = "0"
)
