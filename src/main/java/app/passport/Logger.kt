package app.passport

/** The SDK's logger: messages go to android.util.Log under the logger's tag. */
interface Logger {
    /**
     * log writes at INFO and debug at DEBUG, as LoggerFactory builds them.
     */
    fun log(message: String)
    fun debug(message: String)
}

/** The same logger under the name some files use. */
typealias Logger2 = Logger
