package app.util

/** The scanner's storage: the saved language preferences. */
typealias ScanStorage = LanguagePreferences
