/*
 * Scans OCR text for machine-readable-zone lines and publishes what it finds through
 * ScanViewModel's LiveData, the shared session config and the ScanDocument. checkUaeIdentity takes
 * the whole text and only looks for a UAE marker, while parseMrzLines tests each pre-split line
 * against three 30-character layouts. Three pending flags link the two methods: each matched
 * layout clears its flag, and the scan counts as complete once all three read false. Every
 * LiveData write uses value/setValue, so calls must come from the main thread.
 */
package app.core

import app.passport.ScanDocument
import app.passport.ScanSession
import app.util.toAlphaChars
import app.util.toDigitChars
import app.viewmodel.ScanViewModel
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern

/** Parses document text looking for MRZ lines. */
class MrzParser(
    val cameraXLiveData: ScanViewModel,
    val scanDocument: ScanDocument,
) {

    /**
     * A getter rather than a stored field, so every access re-reads ScanSession.appConfig and
     * writes land in whichever config is current at that moment.
     */
    private val config get() = ScanSession.appConfig

    /** UAE Emirates ID: recognise by "UNITEDARABEMIRATES" text and set flags. */
    fun checkUaeIdentity(originalText: String) {
        // Spaces are removed before newlines become spaces, so "United Arab\nEmirates" gives
        // "UNITEDARAB EMIRATES", which does not match the marker below.
        val uAETxt = originalText.replace(" ", "")
                        .uppercase(Locale.getDefault())
                        .replace("\n", " ")
                        .uppercase(Locale.getDefault())
        // The right side of the || is enough on its own, so any text containing
        // "UNITEDARABEMIRATES" takes this branch whether or not "IDENTITYCARD" appears.
        if (uAETxt.contains("UNITEDARABEMIRATES") && uAETxt.contains("IDENTITYCARD") || uAETxt.contains("UNITEDARABEMIRATES")
        ) {
            cameraXLiveData.idNumberLiveData.value = null
            cameraXLiveData.birthDateLiveData.value = null
            cameraXLiveData.expiryDateLiveData.value = null
            cameraXLiveData.isUaeIdentityLiveData.value = true
            cameraXLiveData.line1Pending.value = true
            cameraXLiveData.line2Pending.value = true
            cameraXLiveData.scanCompleteLiveData.value = true
            cameraXLiveData.mrzValidLiveData.value = true
            config.chipAuthSupported = true
        } else {
            cameraXLiveData.mrzValidLiveData.value = false
        }
    }

    /** Match each 30-char MRZ line and populate the session and document fields via ScanViewModel. */
    fun parseMrzLines(textAll: Array<String>) {
        // The group widths 2+3+9+1+15 add up to 30, matching the length check below.
        val patternObject1 =
            Pattern.compile("([A-Z0-9<K]{2})([A-Z]{3})([0-9]{9})([0-9]{1})([0-9]{15})")
        // The group widths 6+1+1+6+1+3+11+1 also add up to 30.
        val patternObject2 =
            Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([0-9<]{1})")
        // With matches(), the whole line must be a letter run, a '<', then only letters and '<'.
        // No digits are allowed, so a line matches at most one of the three patterns.
        val patternObject3 = Pattern.compile("([A-Z]+)<([A-Z<]+)")
        for (element in textAll) {
            // Only lines of exactly 30 characters are parsed; any other length sets mrzValid to
            // false.
            if (element.length == 30) {
                val mMrzLine1 = patternObject1.matcher(element)
                val mMrzLine2 = patternObject2.matcher(element)
                val mMrzLine3 = patternObject3.matcher(element)
                if (mMrzLine1.matches()) {
                    config.firstMrzLine = element     // capture line1
                    // récupérer juste les chiffres
                    cameraXLiveData.idNumberLiveData.setValue(
                            Objects.requireNonNull(
                                mMrzLine1.group(
                                    5
                                )
                            ).toDigitChars()
                    )
                    // ne récupérer que les lettres
                    config.mrzIssuingCountry = Objects.requireNonNull(
                            mMrzLine1.group(
                                2
                            )
                        ).toAlphaChars()
                    config.mrzDocumentCode = mMrzLine1.group(1)
                    // The 15-digit group 5 becomes the MRZ document number, while the 9-digit
                    // group 3 feeds both documentType and scanDocument.documentNumber.
                    config.mrzDocumentNumber = mMrzLine1.group(5)
                    config.documentType = mMrzLine1.group(3)
                    scanDocument.documentNumber = mMrzLine1.group(3)
                    cameraXLiveData.line1Pending.setValue(false)
                }
                if (mMrzLine2.matches()) {
                    config.surname = element    // capture line2
                    cameraXLiveData.birthDateLiveData.setValue(mMrzLine2.group(1))
                    cameraXLiveData.expiryDateLiveData.setValue(mMrzLine2.group(4))
                    val group3 = mMrzLine2.group(3)
                    // Group 3 can only be M, F, X or '<', and '<' maps to an empty gender.
                    val sex = if (group3 != null) group3.trim().uppercase() else null
                    val sexValue = when (sex) {
                        "M" -> "M"
                        "F", "E" -> "F"
                        "X" -> "X"
                        else -> ""
                    }
                    config.mrzBirthDate = mMrzLine2.group(1)
                    config.mrzExpiryDate = mMrzLine2.group(4)
                    config.gender = sexValue.uppercase()
                    scanDocument.birthDate = mMrzLine2.group(1)
                    scanDocument.expiryDate = mMrzLine2.group(4)
                    config.mrzNationality = mMrzLine2.group(6)
                    cameraXLiveData.line2Pending.setValue(false)
                }
                if (mMrzLine3.matches()) {
                    // A stray letter after three or more fillers is dropped before the fillers
                    // become spaces.
                    config.mrzFullName = element.replace("<{3,}[A-Z]".toRegex(), "")
                        .replace("[<«]".toRegex(), " ").trim()    // capture line3
                    config.givenNames = element
                    cameraXLiveData.line3Pending.setValue(false)
                }
                // validation display - validates once all three lines are parsed
                if (cameraXLiveData.line1Pending.value == false && cameraXLiveData.line2Pending.value == false && cameraXLiveData.line3Pending.value == false) {
                    cameraXLiveData.isIncompleteLiveData.setValue(false)
                    cameraXLiveData.hasMrzLiveData.setValue(true)
                    cameraXLiveData.mrzValidLiveData.setValue(true)
                    cameraXLiveData.showResultLiveData.setValue(true)
                    cameraXLiveData.scanCompleteLiveData.setValue(true)
                    break
                }

            } else {
                cameraXLiveData.mrzValidLiveData.setValue(false)
            }

        }
    }
}
