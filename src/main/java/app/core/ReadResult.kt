/*
 * Holds a read progress percentage, defaulting to 100, and an optional error message.
 */
package app.core

data class ReadResult(
    /**
     * Filled with 100
     */
    val percentage: Int = 100,
    val error: String? = null
)
