/*
 * Reads OCR text from an ID document and writes what it finds into the ScanViewModel live data,
 * the shared ScanSession document model and the ScanDocument. parseDocumentText first checks
 * whether nfcRead is already set. If it is, it matches 30-character lines against three MRZ line
 * patterns until the number, dates and name are no longer needed. If not, it uses header words to
 * set nfcRead or faceMatched. handleNonMatchingText counts frames without a recognized card. On
 * the call after three failures, or when a card is recognized, it clears the requested fields and
 * marks the session model verified without chip features.
 */
package app.core

import app.passport.ScanDocument
import app.passport.ScanSession
import app.util.normalizeName
import app.util.toAlphaChars
import app.util.toDigitChars
import app.viewmodel.ScanViewModel
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern

class DocumentTextParser(
    private val cameraXLiveData: ScanViewModel,
    private val scanDocument: ScanDocument
) {
    // MRZ-specific functions
    private var failureCount = 0 // Counter for failed attempts

    /**
     * A 'C' or 'K' becomes '<' only when both neighbours in the input are '<', 'K' or 'C'.
     * Neighbours are read from the input, not the output, so "<KK<" becomes "<<<<", while "AK<"
     * keeps its K. A character at either end has a null neighbour and is never rewritten.
     */
    private fun normalizeMrz(input: String): String {
        val result = StringBuilder()
        for (i in input.indices) {
            when (input[i]) {
                'C', 'K' -> {
                    // Check adjacent characters to determine if it's '<'
                    val previousChar = if (i > 0) input[i - 1] else null
                    val nextChar = if (i < input.length - 1) input[i + 1] else null

                    if ((previousChar == '<' || previousChar == 'K' || previousChar == 'C') &&
                        (nextChar == '<' || nextChar == 'K' || nextChar == 'C')
                    ) {
                        result.append('<') // It's likely a '<'
                    } else {
                        result.append(input[i]) // It's likely a letter, kept as read
                    }
                }
                else -> result.append(input[i])
            }
        }
        return result.toString()
    }

    // MRZ Document Scanning

    fun handleNonMatchingText(originalText: String) {
        // Spaces are dropped and newlines become spaces, so the header phrases match even when OCR
        // splits their words with spaces.
        val textWithoutSpaces = originalText.replace(" ", "").uppercase(Locale.getDefault())
        val text = textWithoutSpaces.replace("\n", " ").uppercase(Locale.getDefault())
        val hasKingdomOfSaudiArabia = text.contains("KINGDOMOFSAUDIARABIA") || text.contains("MINISTRYOFINTERIOR")
        val hasRequiredFields = (text.contains("NATIONALIDCARD") || text.contains("RESIDENTIDENTITY"))

        // && binds tighter than ||, so this resets on the fourth call after three failures, or
        // whenever a header phrase and a card-type phrase both appear.
        if (failureCount == 3 || hasKingdomOfSaudiArabia && hasRequiredFields) {
            failureCount = 0  // Reset failure count

            cameraXLiveData.documentNumber.value = null
            cameraXLiveData.dateOfBirth.value = null
            cameraXLiveData.dateOfExpiry.value = null

            val appConfig = ScanSession.getDocumentModel()
            appConfig.isVerified = true
            appConfig.chipAuthSupported = false
            appConfig.pacSupported = false
            appConfig.eacSupported = false
        } else {
            // Every failed call also stops scanning.
            failureCount++  // Increment failure count
            cameraXLiveData.isScanning.value = false
        }
    }

    fun parseDocumentText(originalText: String) {
        // The flattened text is used only for the header checks; the MRZ lines come from
        // originalText with its line breaks kept. Trailing empty lines are dropped, and input with
        // no non-empty line gives an empty array, so the MRZ loop does nothing.
        val textWithoutSpaces = originalText.replace(" ", "").uppercase(Locale.getDefault())
        val text = textWithoutSpaces.replace("\n", " ").uppercase(Locale.getDefault())
        val documentModel = ScanSession.getDocumentModel()

        // Split and remove trailing empty lines
        val lines = originalText.split("\n".toRegex()).let { rawLines ->
            rawLines.indexOfLast { it.isNotEmpty() }.takeIf { it >= 0 }?.let { lastIndex ->
                rawLines.take(lastIndex + 1).toTypedArray()
            } ?: emptyArray()
        }

        when {
            // This branch is tested first, so once nfcRead is set, header words no longer matter.
            // Each line, with spaces removed and '«' turned into '<', is tried only when it is
            // exactly 30 characters. A line of any other length sets isScanning to false, but the
            // loop goes on to the next line.
            documentModel.nfcRead == true -> {
                // Group widths add up to 2+3+11+14 = 30. The second pattern also totals 30:
                // 6+1+1+6+1+3+11+1.
                val line1Pattern =
                    Pattern.compile("([A-Z0-9<K]{2})([A-Z]{3})([0-9<K]{11})([0-9<K]{14})") // Document Type + Issuing Country + Document Number +  Document Number Check Digit + Optional Data
                val line2Pattern =
                    Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([0-9<]{1})") // Date of Birth + Sex + Date of Expiry + Nationality + Optional Data + Composite Check Digit + Optional Data
                val line3Pattern1 = Pattern.compile("([A-Z]+)<([A-Z<]+)") // Full Name

                for (line in lines) {
                    val cleanedLine = line.replace(" ", "").replace("«", "<")

                    if (cleanedLine.length == 30) {
                        val matcher1 = line1Pattern.matcher(cleanedLine)
                        val matcher2 = line2Pattern.matcher(cleanedLine)
                        val matcher3 = line3Pattern1.matcher(cleanedLine)
                        if (matcher1.matches()) {
                            // The view model gets the document number after toDigitChars, while
                            // mrzDocumentNumber and scanDocument keep the raw group.
                            documentModel.firstMrzLine = normalizeMrz(cleanedLine)
                            cameraXLiveData.documentNumber.value =
                                Objects.requireNonNull(matcher1.group(3))?.toDigitChars()
                            documentModel.mrzIssuingCountry = Objects.requireNonNull(matcher1.group(2))
                                ?.toAlphaChars()
                            documentModel.mrzDocumentCode = matcher1.group(1)
                            documentModel.mrzDocumentNumber = matcher1.group(3)
                            scanDocument.documentNumber = matcher1.group(3)
                            cameraXLiveData.needsDocumentNumber.value = false
                        }

                        if (matcher2.matches()) {
                            // The surname field receives the whole normalized second line.
                            documentModel.surname = normalizeMrz(cleanedLine)
                            cameraXLiveData.dateOfBirth.value = matcher2.group(1)
                            cameraXLiveData.dateOfExpiry.value = matcher2.group(4)
                            documentModel.mrzBirthDate = matcher2.group(1)
                            documentModel.mrzExpiryDate = matcher2.group(4)
                            // An OCR 'E' is read as 'F'. The pattern admits only M, F, X or '<'
                            // here, so '<' gives an empty gender.
                            documentModel.gender =
                                when (matcher2.group(3)?.trim()?.uppercase(Locale.ROOT)) {
                                    "M" -> "M"
                                    "F", "E" -> "F"
                                    "X" -> "X"
                                    else -> ""
                                }.uppercase(Locale.ROOT)

                            scanDocument.dateOfBirth = matcher2.group(1)
                            scanDocument.dateOfExpiry = matcher2.group(4)
                            documentModel.mrzNationality = matcher2.group(6)
                            cameraXLiveData.needsDates.value = false
                        }

                        if (matcher3.matches()) {
                            // A trailing K is treated as '<', then every '<' becomes a space and
                            // runs of spaces collapse. For example, "SMITH<<JOHN<<<" becomes
                            // "SMITH JOHN" before normalizeName. givenNames keeps the chevrons.
                            documentModel.mrzFullName = normalizeName(
                                normalizeMrz(cleanedLine).replace("K$".toRegex(), "<")
                                    .replace("[<«]".toRegex(), " ").replace("\\s+".toRegex(), " ")
                                    .trim())
                            documentModel.givenNames = normalizeName(
                                normalizeMrz(cleanedLine).replace("K$".toRegex(), "<"))
                            cameraXLiveData.needsName.value = false
                        }

                        // A null flag counts as still needed. The loop ends only after all three
                        // flags are false, so lines after that point are never parsed.
                        if (
                            cameraXLiveData.needsDocumentNumber.value != false
                            || cameraXLiveData.needsDates.value != false
                            || cameraXLiveData.needsName.value != false
                        ) continue
                        break
                    } else {
                        cameraXLiveData.isScanning.value = false
                    }
                }
            }

            ((text.contains("KINGDOMOFSAUDIARABIA") || text.contains("MINISTRYOFINTERIOR")) && text.contains(
                "NATIONALIDCARD"
            ))
            -> {
                // A national ID card header sets nfcRead, so later frames take the MRZ branch
                // above.
                documentModel.nfcRead = true
                cameraXLiveData.isScanning.value = false
            }

            (text.contains("KINGDOMOFSAUDIARABIA") || text.contains("MINISTRYOFINTERIOR"))
                    && text.contains("RESIDENTIDENTITY")
            -> {
                // A resident identity header sets faceMatched instead of nfcRead.
                documentModel.faceMatched = true
                cameraXLiveData.isScanning.value = false
            }
            else -> {
                cameraXLiveData.isScanning.value = false
            }
        }
    }
}
