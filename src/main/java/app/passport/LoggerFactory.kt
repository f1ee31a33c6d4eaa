package app.passport

import android.util.Log

/** Creates [Logger]s writing to android.util.Log: log at INFO, debug at DEBUG. */
object LoggerFactory {
    /**
     * Each call builds a new logger; nothing is cached per tag.
     */
    fun create(tag: String): Logger = object : Logger {
        override fun log(message: String) {
            Log.i(tag, message)
        }

        override fun debug(message: String) {
            Log.d(tag, message)
        }
    }

    fun getLogger(tag: String): Logger = create(tag)
}
