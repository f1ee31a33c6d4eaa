package app.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The languages the SDK's screens are offered in; "sys_def" follows the system. */
object SupportedLanguages {
    val languages = listOf("en", "ar")
}

/**
 * Turns a language code into the locale and configuration the SDK's screens use; the
 * configuration's layout direction follows the locale (right to left for Arabic).
 */
object LanguageStore {
    fun localeFor(code: String): Locale =
        if (code == LanguagePreferences.DEFAULT) Locale.getDefault() else Locale.forLanguageTag(code)

    fun configFor(locale: Locale): Configuration = Configuration().apply {
        setLocale(locale)
        setLayoutDirection(locale)
    }

    fun applyLanguage(context: Context, code: String) {
        val locale = localeFor(code)
        // This sets the JVM default too, so a later localeFor(DEFAULT) returns this locale rather
        // than the system's.
        Locale.setDefault(locale)
        val resources = context.resources
        // Copies the current configuration so density and other settings are kept, whereas
        // configFor starts from an empty one.
        val config = Configuration(resources.configuration).apply {
            setLocale(locale)
            setLayoutDirection(locale)
        }
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
