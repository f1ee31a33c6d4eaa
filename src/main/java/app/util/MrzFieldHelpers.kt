package app.util

/** A code field read as letters: digits OCR confuses with letters become those letters. */
internal fun String.correctAlpha(): String = toAlphaChars()

/** The field without its '<' fillers, or null when nothing is left. */
internal fun String.buildMrzLineOrNull(): String? = replace("<", "").ifEmpty { null }
