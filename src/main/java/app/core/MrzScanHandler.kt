/*
 * Pulls two machine-readable-zone lines out of ML Kit text blocks and turns them into passport
 * fields, but only while the selected document type matches the e-passport string.
 * processTextBlocks can run on many frames. Each of the two private line fields is filled once,
 * from the first element matching its pattern, and stays set, so later frames can only fill the
 * one still empty. The P-prefixed line writes the full name, issuing country and document code
 * into ScanSession.appConfig at once. publishScanResult then slices fixed positions out of the
 * other line, cleans them, copies them into scanDocument, appConfig and the view model, and clears
 * both lines on success so a new scan can start.
 */
package app.core

import android.content.Context
import app.passport.ScanDocument
import app.passport.ScanSession
import app.util.toAlphaChars
import app.util.toDigitChars
import app.viewmodel.ScanViewModel
import com.google.mlkit.vision.text.Text
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdkNew.R
import java.util.Locale
import java.util.regex.Pattern

/**
 * The two line fields are the only state kept between calls; everything else is written out to the
 * view model, scanDocument or ScanSession.
 */
class MrzScanHandler(
    private val cameraXLiveData: ScanViewModel,
    private val scanDocument: ScanDocument,
    private val context: Context,
) {
    /**
     * Empty until an element matches the 44-character pattern; while non-empty, further matches
     * are ignored.
     */
    private var mrzLine1 = ""
    /**
     * Empty until an element matches the P-prefixed pattern; once set, it holds the uppercased
     * name text rather than the raw line.
     */
    private var mrzLine2 = ""

    fun process(blocks: List<Text.TextBlock>) = processTextBlocks(blocks)

    fun processTextBlocks(blocks: List<Text.TextBlock>) {
        // The !! throws outside the try if documentType has no value yet; any other document type
        // skips the whole frame.
        if (cameraXLiveData.documentType.value!!.equals(
                context.getString(R.string.e_passport),
                ignoreCase = true
            )
        ) {
            for (block in blocks) {
                for (line in block.lines) {
                    for (elem in line.elements) {
                        // Requiring more than 30 characters also keeps substring(10, 13) below in
                        // range.
                        if (elem.text.length > 30) {
                            try {
                                var localLine = elem.text
                                // Positions 10 to 12 are treated as a three-letter code, so "G0R"
                                // becomes "GOR"; replace rewrites every occurrence of that triple
                                // in the line, not only that slot.
                                val code = localLine.substring(10, 13)
                                val fixedCode = code.replace("0", "O")
                                localLine = localLine.replace(code, fixedCode)
                                // '«' becomes '<' before the P-filler fix, so both patterns see
                                // the same filler character.
                                localLine = fixMrzFiller(localLine.replace("«", "<"))
                                // matches() needs the whole string to fit, so the line must be
                                // exactly 44 characters: 9 mixed, a digit, 3 letters, 6 digits, a
                                // digit, a sex mark, 6 digits, a digit and 16 mixed.
                                val patternL1 = Pattern.compile("([A-Z0-9<]{9})([0-9]{1})([A-Z]{3})([0-9]{6})([0-9]{1})([M|F|X|<]{1})([0-9]{6})([0-9]{1})([A-Z0-9<]{16})")
                                val mrzMatcher1 = patternL1.matcher(localLine)
                                // A line starting with 'P' and one more character, then a 3-letter
                                // code and up to 39 characters (a short read is padded below).
                                val pattern = Pattern.compile("(P[A-Z0-9<]{1})([A-Z]{3})([A-Z0-9<]{1,39})")
                                val mrzMatcher2 = pattern.matcher(localLine.uppercase(Locale.ROOT))
                                // The two checks are independent, and the isEmpty guards keep the
                                // first match of each.
                                if (mrzMatcher1.matches() && mrzLine1.isEmpty()) {
                                    mrzLine1 = localLine.uppercase(Locale.ROOT)
                                    mrzLine1 = fixFillerChars(mrzLine1)
                                    ScanSession.appConfig.surname = mrzLine1.replace("«", "<")

                                }
                                if (mrzMatcher2.matches() && mrzLine2.isEmpty()) {
                                    mrzLine2 = localLine.uppercase(Locale.ROOT)
                                    mrzLine2 = fixFillerChars(mrzLine2)
                                    // Digit-to-letter correction runs over the whole line,
                                    // including the country code read later.
                                    mrzLine2 = mrzLine2.correctOcrDigits()
                                    // A run of three or more '<' followed by a letter collapses to
                                    // one '<' and drops the letter, so "SMITH<<<<K" becomes
                                    // "SMITH<".
                                    mrzLine2 = mrzLine2.replace("<{3,}[A-Z]".toRegex(), "<")
                                    // The pattern allows at most 2 + 3 + 39 = 44 characters, so
                                    // padEnd only lengthens the line and keeps later slices in
                                    // range.
                                    if (mrzLine2.length < 44) {
                                        mrzLine2 = mrzLine2.padEnd(44, '<')
                                    }
                                    // Keeps the padded line, because mrzLine2 is overwritten with
                                    // the name text below.
                                    val paddedLine = mrzLine2
                                    // Drops the first five characters and the last one and turns
                                    // filler into spaces: "P<UTOSMITH<<JOHN<<<<" gives "SMITH
                                    // JOHN   ", which joinNameTokens turns into "SMITH JOHN".
                                    val cleaned = mrzLine2.substring(5, mrzLine2.length - 1).replace("<", " ")
                                    val names = joinNameTokens(cleaned).lowercase(Locale.ROOT)
                                    ScanSession.appConfig.firstMrzLine = mrzLine2.uppercase(Locale.ROOT)
                                    // Digits were already mapped, so this pass changes nothing in
                                    // lowercase letters; uppercase then restores the case.
                                    mrzLine2 = names.correctOcrDigits().uppercase(Locale.ROOT)
                                    ScanSession.appConfig.mrzFullName = mrzLine2.trim { it <= ' ' }
                                    // Read from the padded copy, since mrzLine2 now holds only
                                    // names.
                                    ScanSession.appConfig.mrzIssuingCountry = paddedLine.substring(2, 5)
                                    ScanSession.appConfig.mrzDocumentCode =
                                        DocumentType.INTERNATIONAL_PASSPORT.displayName
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                        }
                    }
                }
            }
        }
    }

    private fun fixMrzFiller(input: String): String {
        if (input.length < 2) return input
        val triggers = listOf('K', 'k', 'C', 'c')
        // Only a line starting with 'P' (the name line) has a filler there.
        return if (input[0] == 'P' && input[1] in triggers) {
            input.substring(0, 1) + "<" + input.substring(2)
        } else {
            input
        }
    }

    // Joins the leading tokens, stopping at the first gap wider than maxGap
    private fun joinNameTokens(input: String, maxGap: Int = 3): String {
        // indexOf below finds the first occurrence of each token in the untrimmed input; an empty
        // or blank input yields one empty token and returns "".
        val tokens = input.trim().split("\\s+".toRegex())
        val result = StringBuilder()
        for (i in tokens.indices) {
            if (i > 0) {
                // Gap is the number of characters between two tokens; in "SMITH  JOHN     X" the
                // gap before X is 16 - 7 - 4 = 5, which is more than 3, so the result is "SMITH
                // JOHN".
                val gap = input.indexOf(tokens[i]) - input.indexOf(tokens[i - 1]) - tokens[i - 1].length
                if (gap > maxGap) break
                result.append(" ")
            }
            result.append(tokens[i])
        }
        return result.toString().trim()
    }

    // Replaces digits that OCR commonly confuses with letters
    private fun String.correctOcrDigits(): String {
        // Both '6' and '9' map to 'G'; letters and '<' pass through unchanged.
        val digitMap = mapOf(
            '1' to 'I', '0' to 'O', '5' to 'S',
            '8' to 'B', '6' to 'G', '2' to 'Z', '9' to 'G'
        )
        return map { digitMap[it] ?: it }.joinToString("")
    }

    // A 'K' or 'C' between filler-like characters is treated as a misread '<'
    private fun fixFillerChars(input: String): String {
        val fillerChars = setOf('K', 'C')
        val result = StringBuilder()
        for (i in input.indices) {
            val ch = input[i]
            // Only uppercase K and C are checked, and their neighbours are read from the input,
            // not from the rewritten result, so "<KK<" becomes "<<<<"; the first and last
            // characters never change because a missing neighbour is not filler.
            if (ch == 'K' || ch == 'C') {
                val prev = if (i > 0) input[i - 1] else null
                val next = if (i < input.length - 1) input[i + 1] else null
                val isPrevFiller = prev == '<' || prev in fillerChars
                val isNextFiller = next == '<' || next in fillerChars
                val shouldReplace = isPrevFiller && isNextFiller
                result.append(if (shouldReplace) '<' else ch)
            } else {
                result.append(ch)
            }
        }
        return result.toString()
    }

    /**
     * Nothing is published unless the stored name line exists, and both private lines must also be
     * set.
     */
    fun publishScanResult() {
        val storedLine = ScanSession.appConfig.firstMrzLine
        if (storedLine.isNullOrEmpty()) {
            cameraXLiveData.scanResult.value = false
        } else {
            if (mrzLine1.isNotEmpty() && mrzLine2.isNotEmpty()) {
                // mrzLine1 matched a 44-character pattern, so these fixed offsets stay in range.
                val documentNumber = mrzLine1.substring(0, 9)
                val countryCode = mrzLine1.substring(10, 13)
                val dateOfBirth = mrzLine1.substring(13, 19)
                val genderCode = mrzLine1.substring(20, 21)
                // optionalData is written raw, read back, converted to digits and written again.
                cameraXLiveData.optionalData.value = mrzLine1.substring(21, 27)
                var newCountryCode = countryCode.toAlphaChars()
                val replacedDateOfBirth = dateOfBirth.toDigitChars()
                var newGenderCode = genderCode.toAlphaChars()
                val replacedOptionalData = cameraXLiveData.optionalData.value.toString().toDigitChars()
                cameraXLiveData.optionalData.value = replacedOptionalData
                // Only 'O' is turned into '0' here; other letters in the document number stay as
                // read.
                val replacedDocumentNumber = documentNumber.replace("O", "0")

                // Each converted field must be non-empty before anything is written out.
                if (replacedDocumentNumber.isNotEmpty() && replacedDateOfBirth.isNotEmpty() && cameraXLiveData.optionalData.value!!.isNotEmpty() && newCountryCode.isNotEmpty() && newGenderCode.isNotEmpty()) {
                    scanDocument.documentNumber = replacedDocumentNumber
                    scanDocument.dateOfBirth = replacedDateOfBirth
                    scanDocument.optionalData = cameraXLiveData.optionalData.value
                    ScanSession.appConfig.mrzDocumentNumber = replacedDocumentNumber
                    ScanSession.appConfig.mrzBirthDate = replacedDateOfBirth
                    // The expiry date receives the same converted optionalData value.
                    ScanSession.appConfig.mrzExpiryDate = cameraXLiveData.optionalData.value
                    ScanSession.appConfig.mrzNationality = newCountryCode
                    ScanSession.appConfig.gender = newGenderCode
                    cameraXLiveData.scanning.value = false
                    cameraXLiveData.scanSuccess.value = true
                    cameraXLiveData.scanResult.value = true
                    cameraXLiveData.navigate.value = true
                    // Clearing both lines lets the next processTextBlocks call capture a new pair;
                    // the appConfig fields keep their values.
                    mrzLine1 = ""
                    mrzLine2 = ""
                } else cameraXLiveData.scanResult.value = false
            } else cameraXLiveData.scanResult.value = false
        }
    }
}
