package app.util

import android.content.Context

/**
 * The language the host chose in initialize(), kept where BaseActivity reads it
 * (preferences "sp", key "preferred_locale", "sys_def" for the system's own).
 */
class LanguagePreferences(context: Context) {
    private val prefs = context.getSharedPreferences("sp", Context.MODE_PRIVATE)

    /** Writes the default once, so the key always holds a value. */
    fun init() {
        if (!prefs.contains(KEY)) prefs.edit().putString(KEY, DEFAULT).apply()
    }

    fun saveLanguage(code: String) {
        // Uses commit rather than apply, so the value is on disk before this returns.
        prefs.edit().putString(KEY, code).commit()
    }

    /**
     * The !! holds because the default is non-null and saveLanguage only stores non-null codes.
     */
    fun language(): String = prefs.getString(KEY, DEFAULT)!!

    companion object {
        private const val KEY = "preferred_locale"
        const val DEFAULT = "sys_def"
    }
}
