/*
 * Wraps the value of a successful read as a ReadResult.
 */
package app.passport

class SuccessResult<out T>(val _data: T) : ReadResult(_data, null) {
    /** The data, typed; UiState.getData() gives the same object untyped. */
    @get:JvmName("getTypedData")
    val data: T get() = _data

    override fun toString(): String {
        return "Success(_data=$_data)"
    }

    /**
     * hashCode and equals use only _data, so two results holding equal values are equal, and a
     * null value hashes to 0.
     */
    override fun hashCode(): Int {
        return _data?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
        }
        when {
            other !is SuccessResult<*> -> return false
        }
        val _data = this._data
        val _data2: Any? = other._data
        when {
            _data != _data2 -> return false
        }
        return true
    }
}
