package app.passport

/**
 * Equality and hash both use only the message string, so two errors with the same text compare
 * equal.
 */
class ErrorResult(val exception: String) : ReadResult(exception) {
    override fun toString(): String {
        return "Error(exception=$exception)"
    }

    override fun hashCode(): Int {
        return exception.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
        }
        when {
            other !is ErrorResult -> return false
        }
        val exception = this.exception
        val exception2: String = other.exception
        when {
            exception != exception2 -> return false
        }
        return true
    }
}
