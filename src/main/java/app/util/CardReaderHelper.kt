/*
 * Helpers for cleaning up OCR text read from ID cards. They decide whether a recognized line looks
 * like a fixed card title or contains a known field label, rebuild a fixed-layout MRZ line, and
 * swap letters and digits that OCR tends to confuse. The title check scores normalized edit
 * distance, and the label checks are substring searches over fixed lists. buildMrzLine reads a
 * session flag and hands each chunk to toDigitChars or toAlphaChars.
 */
package app.util

import android.util.Log
import app.core.EditDistance
import app.passport.ScanSession
import kotlin.math.max

internal fun isSimilarToTitle(input: String): Boolean {
    val title = "ROYAL OMAN POLICE D.G. OF CIVIL STATUS"
    val maxLength = max(input.length, title.length)
    val distance = EditDistance.distance(input, title)
    // The distance is scaled by the longer of the two strings. The title is 38 characters, so a
    // distance of 26 gives 1 - 26/38 ≈ 0.316 and passes, while a distance of 27 gives ≈ 0.289 and
    // fails.
    val similarity = 1.0 - distance.toDouble() / maxLength
    Log.d("CardReaderHelper", "maxLength:$maxLength, distance:$distance, similarity:$similarity")
    return similarity >= 0.29
}


/**
 * Only 'K' and '0' are remapped, to 'C' and 'O'. Every other character is returned unchanged.
 */
internal fun Char.correctOcrChar(): Char = when (this) {
    'K' -> 'C'
    '0' -> 'O'
    else -> this
}

internal fun matchesTitle(input: String): Boolean {
    // isSimilarToTitle compares against an all-uppercase title and does no case folding itself, so
    // mixed-case OCR text should come through here.
    val uppercase = input.uppercase()
    return isSimilarToTitle(uppercase)
}


internal fun containsArabicFieldLabel(input: String): Boolean {
    val fieldLabels = listOf(
        "مؤسسة ندى الخليج",
        "الرقم المدني",
        "فصيلة الدم",
        "القطعة",
        "الوحدة",
        "شارع",
        "منزل",
        "Serial No:"

    )
    // The match is case-sensitive, and any label found anywhere in the input as a substring is
    // enough.
    return fieldLabels.any { input.contains(it) }
}

internal fun containsFieldLabel(input: String): Boolean {
    val fieldLabels = listOf(
        "DATE OF BIRTH",
        "GENDER",
        "DISABILITY",
        "EXPIRY DATE",
        "SIGNATURE OF CARDHOLDER",
        "VISION & DISABILITY",
        "DRIVING LICENSE TYPE",
        "FIRST ISSUE DATE",
        "PLACE & DATE OF BIRTH",
        "BLOOD GROUP",
        "MANAMA",
        "ICBHR",
        "مكان وتاريخ الميلاد",
        "الجنس",
        "فصيلة الدم",
        "توقيع حامل البطاقة",
        "النظر و الإعاقة",
        "نوع رخصة القيادة",
        "تاريخ أول اصدار"
    )

    val uppercaseInput = input.uppercase()
    // Both sides are uppercased, so the Latin labels match in any case.
    return fieldLabels.any { uppercaseInput.contains(it.uppercase()) }
}

internal fun containsBackSideLabel(input: String): Boolean {
    val fieldLabels = listOf(
        "CARD NUMBER",
        "DATE OF BIRTH",
        "SIGNATURE",
        "UAE",
        "IF YOU FIND THIS CARD"
    )

    val uppercaseInput = input.uppercase()
    // These labels are already uppercase, so only the input is folded. A short label such as "UAE"
    // also matches inside longer words.
    return fieldLabels.any { uppercaseInput.contains(it) }
}


internal fun buildMrzLine(input: String): String {
    // The four chunks read indices 0 to 17, so shorter input cannot be split and yields an empty
    // string.
    if (input.length < 18) return ""
    Log.d("CardReaderHelper", "length: ${input.length}, input:$input")
    if (ScanSession.getInstance().activeAuthSupported == true) {
        // When the session flag is true and the input contains three word characters followed by
        // digits, the input is returned uncorrected and unpadded.
        if (Regex("(\\w{3})(\\d+)").find(input) != null) return input
    }

    // Split into fixed chunks and correct OCR confusions like 5, Z, S, O, I
    val raw = listOf(
        input.substring(0, 7),
        input.substring(7, 8),
        input.substring(8, 15),
        input.substring(15, 18)
    )

    // Chunks 0–6 and 8–14 are forced to digits, while index 7 and 15–17 are forced to letters.
    // Characters after index 17 are dropped, except the last one, which is appended below.
    return raw.mapIndexed { i, chunk ->
        when (i) {
            0, 2 -> chunk.toDigitChars()
            1, 3 -> chunk.toAlphaChars()
            else -> chunk
        }
    }.joinToString("")
        .let {
            // The joined chunks are always 18 characters, so 11 '<' are added each time. With the
            // input's last character, the result is always 30 characters long.
            val missing = 29 - it.length // 29 is required length for mrz line
            it + "<".repeat(missing)
        }.let {
            it + input.last()
        }.also {
            Log.d("CardReaderHelper", "length: ${it.length}, result:$it")
        }
}

internal fun String.toAlphaChars(): String {
    val letterCorrections = mapOf(
        '0' to 'O',
        '1' to 'I',
        '2' to 'Z',
        '5' to 'S',
        'r' to 'F'
    )
    // Unmapped characters pass through. Only lowercase 'r' is remapped, to 'F'.
    return map { letterCorrections[it] ?: it }.joinToString("")
}

internal fun String.toDigitChars(): String {
    val digitCorrections = mapOf(
        'Z' to '2',
        'S' to '5',
        'I' to '1',
        'O' to '0',
        'B' to '8',
        'T' to '1'
    )
    return map { digitCorrections[it] ?: it }.joinToString("")
}

internal fun normalizeName(name: String): String {
    // Digits become look-alike letters, and both '6' and '9' become 'G'. Trimming happens after
    // the replacements.
    return name.replace('1', 'I')
        .replace('0', 'O')
        .replace('5', 'S')
        .replace('8', 'B')
        .replace('6', 'G')
        .replace('2', 'Z')
        .replace('9', 'G')
        .trim()
}
