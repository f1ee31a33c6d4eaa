package app.callbacks

/**
 * Stands in wherever a string callback is required but the value has no use.
 */
object NoOpStringLambda : (String) -> Unit {
    // The value is ignored.
    override fun invoke(text: String) {
    }
}
