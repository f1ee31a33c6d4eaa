/*
 * Wraps a failed read as a ReadResult whose message is taken from the exception.
 */
package app.passport

class ErrorResult(val exception: Exception, val error: ScanResult? = null) : ReadResult(null, exception.message) {
    constructor(message: String?) : this(Exception(message))

    override fun toString(): String {
        return "Error(exception=$exception)"
    }

    override fun hashCode(): Int {
        return message?.hashCode() ?: 0
    }

    /**
     * Equality and hashCode use only message. Errors with different exception types or error
     * values but the same message therefore compare equal.
     */
    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
        }
        when {
            other !is ErrorResult -> return false
        }
        val ownMessage = this.message
        val otherMessage: String? = other.message
        when {
            ownMessage != otherMessage -> return false
        }
        return true
    }
}
