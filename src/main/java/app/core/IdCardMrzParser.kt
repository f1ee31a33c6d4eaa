package app.core

import app.passport.LivenessConfig
import app.passport.Logger
import app.passport.LoggerFactory
import app.passport.ScanDocument
import app.passport.ScanSession
import app.util.buildMrzLine
import app.util.buildMrzLineOrNull
import app.util.containsArabicFieldLabel
import app.util.containsBackSideLabel
import app.util.containsFieldLabel
import app.util.correctAlpha
import app.util.correctOcrChar
import app.util.matchesTitle
import app.viewmodel.ScanViewModel
import java.util.Locale
import java.util.Objects
import java.util.regex.Pattern
import rentabex.verify.sdk.model.DocumentType

/**
 * The view model serves both as input and output: its LiveData flags choose which parse step runs,
 * and its setters receive the parsed fields. The scanDocument is written only once validation
 * succeeds.
 */
class IdCardMrzParser(
    private val cameraXLiveData: ScanViewModel,
    private val scanDocument: ScanDocument
) {
    /**
     * Only the PAC line-1 path sets this to true. Once it is true, later line-1 matches on other
     * paths no longer overwrite the document number. It is an instance field, so it keeps its
     * value across every frame this parser handles.
     */
    private var documentNumberSet = false
    private val logger: Logger = LoggerFactory.getLogger("IdCardRepository")

    /**
     * textAll holds the OCR lines of one frame. The method returns nothing; all its effects go to
     * appConfig, the view model and, on success, scanDocument.
     */
    fun parseMrzText(textAll: Array<String>) {
        // Starts as the sex code kept from an earlier frame's second line and is only reassigned to
        // a non-null sex code, so the uppercase() call in validation never sees null.
        var sexCode: String? = ScanSession.appConfig.gender
        // Second MRZ line (birth date, sex, expiry)
        val line2Pattern =
            if (ScanSession.appConfig.pacSupported == true) Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{4})(<{11})([0-9]{1})")
            else Pattern.compile("([0-9]{6})([0-9]{1})([MFX<]{1})([0-9]{6})([0-9]{1})([A-Z]{3})([A-Z0-9<]{11})([A-Z0-9<]{1})")

        // First MRZ line (document code, issuer, document number)
        val line1Pattern =
            if (ScanSession.appConfig.pacSupported == true) Pattern.compile("^([A-Z]{2})([A-Z]{3})(<{9})([0-9]{1})([0-9]{9})(<{6})$")
            else Pattern.compile("([A|C|I][A-Z0-9<K]{1})([A-Z]{3})([A-Z0-9<]{9})([0-9]{1})")

        // Third MRZ line (name)
        val namePattern = Pattern.compile("([A-Z]+)<([A-Z<]+)")
        // Front-side phase: the frame is joined with spaces and tested with one label check. The
        // check is picked by the first true flag in the order chipAuth, pac, activeAuth, eac, and
        // onFrontMatched is called on a hit. A null cameraActive skips this phase and the MRZ
        // phase.
        if (cameraXLiveData.cameraActive.value == false) {

            // Branch order decides which check applies if more than one flag is true. The eac
            // branch and the else branch both use matchesTitle.
            when {
                ScanSession.appConfig.chipAuthSupported == true -> {
                    if (containsBackSideLabel(textAll.joinToString(" "))) {
                        cameraXLiveData.onFrontMatched()
                    }
                }

                ScanSession.appConfig.pacSupported == true -> {
                    if (containsFieldLabel(textAll.joinToString(" "))) {
                        cameraXLiveData.onFrontMatched()
                    }
                }

                ScanSession.appConfig.activeAuthSupported == true -> {
                    if (containsArabicFieldLabel(textAll.joinToString(" "))) {
                        cameraXLiveData.onFrontMatched()
                    }
                }

                ScanSession.appConfig.eacSupported == true -> {
                    if (matchesTitle(textAll.joinToString(" "))) {
                        cameraXLiveData.onFrontMatched()
                    }
                }

                else -> {
                    if (matchesTitle(textAll.joinToString(" "))) {
                        cameraXLiveData.onFrontMatched()
                    }
                }
            }

        }
        // This is a separate if and not an else. If the front-phase calls switch cameraActive to
        // true at once, MRZ parsing runs on the same frame.
        if (cameraXLiveData.cameraActive.value == true) {
            // The nameScan label lets return@nameScan leave only the name search and fall through
            // to validation. The plain return further down exits parseMrzText and skips
            // validation.
            run nameScan@{
                if (cameraXLiveData.idLine3.value == true) {

                    lines@ for (line in textAll) {
                        // The length is measured on the raw OCR line, before spaces are removed,
                        // so embedded spaces count toward the 30.
                        if (line.length == 30) {

                            // ===============================
                            // 1) Basic OCR cleanup
                            // ===============================
                            var cleaned = line.replace(" ", "")
                                .uppercase()

                            // Normalize filler symbols safely
                            cleaned = cleaned.normalizeFillerChars()

                            // Handle « character frequently seen in OCR
                            cleaned = cleaned.replace("«", "<")

                            // The junk filter needs at least 10 characters and at most 70% '<'.
                            // For a 30-character line, 21 fillers pass and 22 fail.
                            val nameLine = StringBuilder(cleaned)

                            // ===============================
                            // 2) Reject garbage / OCR junk
                            // ===============================
                            if (nameLine.length >= 10 && nameLine.count { it == '<' } <= nameLine.length * 0.7) {
                                // The first letter A-Z decides how the line is handled
                                for (c in nameLine) {
                                    // The body below always ends in break, return@nameScan or
                                    // continue@lines, so the loop only asks whether the line
                                    // contains any letter A-Z. A line with no letter falls through
                                    // to setNameReady(false).
                                    if (c !in 'A'..'Z') continue

                                    // ===============================
                                    // 3) Starts-with guard
                                    // ===============================
                                    if (nameLine.startsWith("<<")) break

                                    // ===============================
                                    // 4) NAME line must match the name pattern
                                    // ===============================
                                    if (namePattern.matcher(nameLine.toString()).matches()) {
                                        // Filler runs become runs of spaces, so split(" ") yields
                                        // empty parts between names. For example, "DOE<<JOHN<<<"
                                        // becomes ["DOE", "", "JOHN"].
                                        val parts =
                                            nameLine.toString().replace("<", " ").replace("«", " ").trim().split(" ")

                                        // ===============================
                                        // 5) Rebuild canonical MRZ3
                                        // ===============================
                                        val normalizedName = StringBuilder()
                                        // Each empty part adds one extra '<' when the line is
                                        // rebuilt. ["DOE", "", "JOHN"] becomes "DOE<" + "" + "<" +
                                        // "JOHN" = "DOE<<JOHN", so the double filler between
                                        // surname and given names survives.
                                        normalizedName.append(parts[0])
                                        normalizedName.append("<")

                                        for (i in 1 until parts.size) {
                                            normalizedName.append(parts[i])
                                            if (i < parts.size - 1)
                                                normalizedName.append("<")
                                        }

                                        // The line is padded with '<' to the fixed width of 30,
                                        // which the length check below relies on.
                                        while (normalizedName.length < 30) {
                                            normalizedName.append("<")
                                        }

                                        // normalizeTrailingFiller keeps the length at 30 and only
                                        // rewrites K/S read inside the trailing filler run.
                                        val mrzLine =
                                            normalizedName.toString()
                                                .normalizeTrailingFiller() // Only trailing corruption

                                        // The first replace drops a letter that follows three or
                                        // more fillers, together with the run. "JOHN<<<<K<<"
                                        // becomes "JOHN<<<". Digits are then mapped to look-alike
                                        // letters, because a name line holds no digits.
                                        if (mrzLine.length == 30) {
                                            // ===============================
                                            // 7) FINAL processed result
                                            // ===============================
                                            val processedName =
                                                mrzLine.replace(Regex("<{3,}[A-Z]"), "<")
                                                    .replace('1', 'I')
                                                    .replace('0', 'O')
                                                    .replace('5', 'S')
                                                    .replace('8', 'B')
                                                    .replace('6', 'G')
                                                    .replace('2', 'Z')
                                                    .replace('9', 'G')
                                                    .trim()

                                            // givenNames keeps the whole 30-character line with
                                            // fillers. mrzFullName gets a spaced form without the
                                            // trailing fillers: "DOE<<JOHN<<<" becomes "DOE
                                            // JOHN", with two spaces.
                                            ScanSession.appConfig.givenNames = processedName

                                            // mrzFullName extraction
                                            ScanSession.appConfig.mrzFullName =
                                                processedName
                                                    .replace(Regex("<+$"), "")
                                                    .replace("<", " ")
                                                    .trim()

                                            // Once a name is stored, return@nameScan skips the
                                            // remaining lines of this frame.
                                            cameraXLiveData.setDocNumberReady(false)
                                            // ===============================
                                            // 8) Leave the name scan and go on to validation
                                            // ===============================
                                            return@nameScan
                                        }
                                    }
                                    // A line whose first letter did not lead to a stored name goes
                                    // straight to the next line without the setNameReady(false)
                                    // call below.
                                    continue@lines
                                }
                            }
                            cameraXLiveData.setNameReady(false)
                        } else {
                            cameraXLiveData.setNameReady(false)
                        }
                    }

                    // Reached only if no line produced a name. The return skips validation for
                    // this frame, even if all three lines are already in appConfig.
                    cameraXLiveData.setNameReady(false)
                    return
                }
            }

            if (cameraXLiveData.idLine3.value == false) {
                for (line in textAll) {
                    var cleaned = line.replace(" ", "")
                        .uppercase()

                    // Normalize filler symbols safely
                    cleaned = cleaned.normalizeFillerChars()

                    // Handle « character frequently seen in OCR
                    cleaned = cleaned.replace("«", "<")

                    val nameLine = StringBuilder(cleaned)
                    val nameMatcher = namePattern.matcher(nameLine.toString())
                    logger.log("Attempting to match name pattern with string: $nameLine")

                    if (nameMatcher.matches() && cameraXLiveData.idLine3.value == true) {
                        logger.log("MRZ3 pattern matched for name")

                        // Name with spaces and without trailing filler
                        ScanSession.appConfig.mrzFullName =
                            nameLine.toString().replace("<", " ").replace("«", " ").trim()
                                .replace(Regex("<+$"), "").trim()


                        val rawName = nameLine.toString()
                        logger.log("Raw name from MRZ: $rawName")

                        // Store properly spaced version in ScanSession
                        ScanSession.appConfig.mrzFullName =
                            rawName.replace("<", " ").replace("«", " ").trim()
                        logger.log("Processed name: ${ScanSession.appConfig.mrzFullName}")

                        // Format MRZ3 line with proper spacing
                        val nameParts = ScanSession.appConfig.mrzFullName?.split(" ") ?: emptyList()
                        logger.log("Name parts: ${nameParts.joinToString(", ")}")

                        val formattedMrzLine = StringBuilder()
                        formattedMrzLine.append(nameParts.getOrNull(0) ?: "")
                        formattedMrzLine.append("<")  // Separator after the first part

                        logger.log("Added first name: $formattedMrzLine")

                        // Add remaining parts with single angle brackets
                        for (i in 1 until nameParts.size) {
                            formattedMrzLine.append(nameParts[i])
                            if (i < (nameParts.size - 1)) {
                                formattedMrzLine.append("<")  // Single angle bracket between names
                            }
                        }

                        // Pad with '<' up to 30 characters
                        while (formattedMrzLine.length < 30) {
                            formattedMrzLine.append("<")
                        }

                        val finalMrzLine =
                            formattedMrzLine.toString().normalizeTrailingFiller()
                        logger.log("Final formatted MRZ3 name: $finalMrzLine")
                        ScanSession.appConfig.givenNames = finalMrzLine
                        logger.log("Stored MRZ3 line in Utility: ${ScanSession.appConfig.givenNames}")

                        cameraXLiveData.setDocNumberReady(false)
                        logger.log("Name processing completed successfully")
                    } else {
                        logger.log("Name pattern did not match or IdLine3 was false")
                        logger.log("Matcher result: ${nameMatcher.matches()}")
                        logger.log("IdLine3 value: ${cameraXLiveData.idLine3.value}")
                    }

                    var startIndex = nameLine.indexOf("MN")
                    var swappedStr = nameLine.toString()


                    if (startIndex > 1 && nameLine[startIndex - 1] == '0') {
                        val partZero = nameLine.substring(0, startIndex - 1)
                        var partO = nameLine.substring(startIndex - 1)

                        if (partO.startsWith("0")) {
                            partO = partO.replace("0", "O")
                        }

                        swappedStr = partZero + partO
                    }

                    // A final 'O' is read as the digit 0, because the line-2 pattern ends in a
                    // digit group. The text is already uppercase at this point, so the 'o' test
                    // never applies.
                    val lastChar = swappedStr[swappedStr.length - 1]
                    if (lastChar.isLetter() && (lastChar == 'O' || lastChar == 'o')) {
                        swappedStr = swappedStr.substring(0, swappedStr.length - 1) + "0"
                    }

                    // Lines of 25 to 29 characters that end in a digit are padded to 30 before
                    // matching. Shorter lines are left as they are and cannot pass the
                    // 30-character check further down.
                    if (swappedStr.length >= 25) {
                        swappedStr = swappedStr.padMrzLine()
                    }

                    val line2Candidate = buildMrzLine(swappedStr)
                    val line2Matcher =
                        line2Pattern.matcher(line2Candidate)
                    // With PAC, the whole line must match the anchored pattern of 2+3+9+1+9+6 = 30
                    // characters. Otherwise only the first 15 characters (2+3+9+1) are tested with
                    // matches().
                    val line1Matcher = line1Pattern.matcher(
                        if (ScanSession.appConfig.pacSupported == true) nameLine.toString()
                        else if (nameLine.length > 15) nameLine.substring(0, 15)
                        else nameLine.toString()
                    )

                    // The range bound is evaluated once, so this appends 30 minus the length. A
                    // 28-character line gets 2 '<'. A line of 30 or more gets nothing.
                    if (line1Matcher.matches() && cameraXLiveData.idLine1.value == true) {
                        for (j in 0..29 - nameLine.length) {
                            nameLine.append('<')
                        }

                        val line1 = nameLine.toString().uppercase()
                        // Only with EAC are trailing K/S filler and K/C filler corrected before
                        // the line is stored as firstMrzLine.
                        val normalizedLine1 =
                            if (ScanSession.appConfig.eacSupported == true) {
                                line1.normalizeTrailingKS().normalizeFillerChars()
                            } else {
                                line1
                            }
                        val cleanLine1 = if (ScanSession.appConfig.pacSupported == true && normalizedLine1.length >= 2) {
                            normalizedLine1.substring(0, 2)
                                .map { it.correctOcrChar() }
                                .joinToString("") +
                                    normalizedLine1.substring(2)
                        } else {
                            normalizedLine1
                        }

                        // A non-null firstMrzLine is one of the three conditions that let
                        // validation run.
                        ScanSession.appConfig.firstMrzLine = cleanLine1

                        // With PAC the number comes from group 5, the nine digits. Otherwise group
                        // 3 is used, and only while documentNumberSet is still false.
                        if (ScanSession.appConfig.pacSupported == true) {
                            cameraXLiveData.setDocumentNumber(
                                Objects.requireNonNull(line1Matcher.group(5)).buildMrzLineOrNull()
                            )
                            documentNumberSet = true
                        } else if (!documentNumberSet) {
                            cameraXLiveData.setDocumentNumber(
                                Objects.requireNonNull(line1Matcher.group(3)).buildMrzLineOrNull()
                            )
                        }
                        // With activeAuth, the group-3 number just set is replaced by a 12-digit
                        // number taken from the padded line, if one is found.
                        if (ScanSession.appConfig.activeAuthSupported == true && !documentNumberSet) {
                            val fullMrzText = nameLine.toString()
                            // The lazy prefix expands only until twelve digits followed by nothing
                            // but '<' reach the end. If 13 digits precede the fillers, the prefix
                            // takes the first digit and the group gets the last 12.
                            val kuwaitPattern = Regex(""".*?(\d{12})[<]*$""")
                            val match = kuwaitPattern.find(fullMrzText)

                            if (match != null) {
                                val documentNo = match.groupValues[1]
                                logger.log("Full MRZ: $fullMrzText")
                                logger.log("Kuwait ID document number extracted: $documentNo")
                                cameraXLiveData.setDocumentNumber(documentNo)
                            } else {
                                // Fallback: findAll scans left to right without overlap. With 24
                                // digits in a row it finds two runs, and the second one is used.
                                val simplePattern = Regex("""\d{12}""")
                                val lastMatch = simplePattern.findAll(fullMrzText).lastOrNull()

                                if (lastMatch != null) {
                                    val documentNo = lastMatch.value
                                    logger.log("Kuwait ID document number (last 12 digits): $documentNo")
                                    cameraXLiveData.setDocumentNumber(documentNo)
                                } else {
                                    logger.log("Kuwait ID pattern not found, falling back to default")
                                    cameraXLiveData.setDocumentNumber(
                                        Objects.requireNonNull(line1Matcher.group(3)).buildMrzLineOrNull()
                                    )
                                }
                            }
                        } else if (!documentNumberSet) {
                            cameraXLiveData.setDocumentNumber(
                                Objects.requireNonNull(line1Matcher.group(3)).buildMrzLineOrNull()
                            )
                        }
                        // The issuer is group 2 in both line-1 patterns; the PAC and non-PAC forms
                        // share the same first two groups.
                        val issuingCountry =
                            Objects.requireNonNull(line1Matcher.group(2)).correctAlpha()
                        ScanSession.appConfig.mrzIssuingCountry = issuingCountry
                        // Group 1 is the two-character document code. Only the PAC path corrects
                        // it character by character.
                        var documentCode = line1Matcher.group(1)
                        if (ScanSession.appConfig.pacSupported == true && documentCode != null) {
                            documentCode = documentCode
                                .map { it.correctOcrChar() }
                                .joinToString("")
                        }
                        ScanSession.appConfig.mrzDocumentCode = documentCode
                        cameraXLiveData.setDateOfExpiryReady(false)
                    }
                    // The second line must be exactly 30 characters after OCR repair and must
                    // match line2Pattern before its fields are used.
                    if (swappedStr.length == 30 && line2Matcher.matches() && cameraXLiveData.idLine2.value == true) {
                        val mrzLine = buildMrzLine(swappedStr)
                        // Line 2 is kept in surname, where the submission reads it (mrzLine1 is
                        // the barcode).
                        ScanSession.appConfig.surname = mrzLine
                        // Group 1 and group 4 are the two six-digit date fields on either side of
                        // the check digit and the sex code.
                        cameraXLiveData.setDateOfBirth(line2Matcher.group(1))
                        cameraXLiveData.setDateOfExpiry(line2Matcher.group(4))

                        // The pattern allows only M, F, X or '<' here, and '<' maps to an empty
                        // sex string.
                        val rawSex = line2Matcher.group(3)?.trim()?.uppercase()

                        val sex = when (rawSex) {
                            "M" -> "M"
                            "F" -> "F"
                            "X" -> "X"
                            "E" -> "F" // E is read as F
                            else -> ""
                        }
                        ScanSession.appConfig.gender = sex

                        // Group 6 is the three-letter nationality only in the non-PAC pattern. In
                        // the PAC pattern group 6 is the eleven fillers, so null is stored
                        // instead.
                        ScanSession.appConfig.mrzNationality = if (ScanSession.appConfig.pacSupported == true) null else line2Matcher.group(6)

                        if (ScanSession.appConfig.activeAuthSupported == true) {
                            val pattern = Regex("""EGY(\d{8})""")

                            val result = pattern.find(mrzLine)

                            result?.let {
                                val capturedNumber = it.groupValues[1]
                                logger.log("Kuwait ID address number extracted: $capturedNumber")
                                ScanSession.appConfig

                            }
                        }
                        cameraXLiveData.setSexReady(false)
                        // Kept for validation, where it is uppercased into appConfig.gender.
                        sexCode = sex
                    }
                    // The frame loop stops early only when all three flags are explicitly false. A
                    // null flag keeps it going.
                    if (cameraXLiveData.idLine1.value == false && cameraXLiveData.idLine2.value == false && cameraXLiveData.idLine3.value == false) {
                        break
                    }
                }
            }
        }
        logger.log("Final value before validation - MRZ3: ${ScanSession.appConfig.givenNames}")

        // Validation runs only after firstMrzLine, surname (line 2) and givenNames are all non-null. They
        // may have been collected across different frames.
        if (ScanSession.appConfig.firstMrzLine != null && ScanSession.appConfig.surname != null && ScanSession.appConfig.givenNames != null) {
            logger.log("All MRZ lines found. Proceeding with validation")
            // With scanFlag false, the three view-model values are cleared and the ready flags
            // set. The lines already collected in appConfig are left in place.
            if (cameraXLiveData.scanFlag.value == false) {
                cameraXLiveData.setDocumentNumber(null)
                cameraXLiveData.setDateOfBirth(null)
                cameraXLiveData.setDateOfExpiry(null)
                cameraXLiveData.setDateOfExpiryReady(true)
                cameraXLiveData.setSexReady(true)
                cameraXLiveData.setDocNumberReady(true)
                cameraXLiveData.setNameReady(false)
            } else if (cameraXLiveData.numberValue.value != null && cameraXLiveData.numberValue.value!!.isNotEmpty()) {
                // requireNonNull sits outside the try below, so a null nameValue or addressValue
                // throws a NullPointerException out of parseMrzText.
                if (cameraXLiveData.scanFlag.value == true && Objects.requireNonNull<String>(cameraXLiveData.nameValue.value).isNotEmpty() && Objects.requireNonNull<String>(
                        cameraXLiveData.addressValue.value
                    ).isNotEmpty()
                ) {
                    // Per the local names, nameValue is the document number, addressValue the
                    // birth date and numberValue the expiry date. scanDocument receives them in
                    // userId, givenNames and documentNumber.
                    val documentNumber = cameraXLiveData.nameValue.value
                    val dateOfBirth = cameraXLiveData.addressValue.value
                    val dateOfExpiry = cameraXLiveData.numberValue.value
                    try {
                        if (dateOfExpiry!!.isNotEmpty()) {
                            scanDocument.userId = documentNumber
                            scanDocument.givenNames = dateOfBirth
                            scanDocument.documentNumber = dateOfExpiry
                            ScanSession.appConfig.mrzDocumentNumber = documentNumber
                            ScanSession.appConfig.mrzBirthDate = dateOfBirth
                            ScanSession.appConfig.mrzExpiryDate = dateOfExpiry
                            ScanSession.appConfig.gender = sexCode!!.uppercase()
                            // The view-model callbacks run only after appConfig and scanDocument
                            // have been filled, and onComplete runs last.
                            cameraXLiveData.onScanFinished()
                            cameraXLiveData.onNameRecognized()
                            cameraXLiveData.setNameReady(true)
                            cameraXLiveData.setDobReady(true)

                            cameraXLiveData.onComplete()
                        } else {
                            cameraXLiveData.setNameReady(false)
                        }
                    } catch (e: Exception) {
                        // Any exception in the block is caught here and turns into
                        // setNameReady(false), so the scan goes on with later frames.
                        e.printStackTrace()
                        cameraXLiveData.setNameReady(false)
                    }
                } else {
                    cameraXLiveData.setNameReady(false)
                }
            } else {
                cameraXLiveData.setNameReady(false)
            }
        } else {
            // These flags are used only for the log line that reports which of the three stored
            // lines are still missing.
            val mrzLine1Found = ScanSession.appConfig.firstMrzLine != null
            val mrzLine2Found = ScanSession.appConfig.surname != null
            val givenNamesFound = ScanSession.appConfig.givenNames != null

            logger.log("Missing MRZ lines - MRZ1: $mrzLine1Found, MRZ2: $mrzLine2Found, MRZ3: $givenNamesFound")

            cameraXLiveData.setNameReady(false)
        }
    }

    /**
     * Checks front-side text for the document type set in LivenessConfig. On a hit, it clears the
     * three view-model texts, turns scanning on and sets the appConfig flag that later picks
     * parseMrzText's patterns and label check: Oman sets eac, Kuwaiti activeAuth, Emirati chipAuth
     * and Bahraini pac. The Qatari branch instead turns line reading off and clears those flags.
     */
    fun detectDocumentType(originalText: String) {
        // Spaces are removed before newlines become spaces, so a title's words are looked for
        // with the line breaks removed too.
        var text = originalText.replace(" ", "").uppercase(Locale.getDefault())
        // After this step the OCR lines are separated by single spaces. A phrase searched with
        // contains on this text must therefore lie within one OCR line.
        text = text.replace("\n", " ").uppercase(Locale.getDefault())
        logger.log("Front view scanning : $text")
        val type = LivenessConfig.documentType
        when (type) {
            DocumentType.OMAN_ID -> {

                // The second test removes the line-break spaces again, so "IDENTITY\nCARD" still
                // matches, while "SULTANATEOFOMAN" must sit on one line.
                if (text.contains("SULTANATEOFOMAN") && text.replace(" ", "").let {
                        it.contains("IDENTITYCARD") || it.contains("RESIDENTCARD")
                    }
                ) {
                    cameraXLiveData.nameText.value = null
                    cameraXLiveData.addressText.value = null
                    cameraXLiveData.numberText.value = null
                    cameraXLiveData.scanActive.value = true
                    cameraXLiveData.readLine1.value = true
                    cameraXLiveData.readLine2.value = true
                    cameraXLiveData.verifyEnabled.value = true
                    cameraXLiveData.documentDetected.value = true
                    ScanSession.appConfig.eacSupported = true
                } else {
                    cameraXLiveData.setNameReady(false)
                }
            }

            DocumentType.KUWAITI_ID -> {

                // Either phrase is enough for a match, and each must appear within a single OCR
                // line.
                if (text.contains("STATEOFKUWAITCIVILIDCARD") || text.contains("CIVILID")) {
                    cameraXLiveData.nameText.value = null
                    cameraXLiveData.addressText.value = null
                    cameraXLiveData.numberText.value = null
                    cameraXLiveData.scanActive.value = true
                    cameraXLiveData.readLine1.value = true
                    cameraXLiveData.readLine2.value = true
                    cameraXLiveData.verifyEnabled.value = true
                    cameraXLiveData.documentDetected.value = true
                    ScanSession.appConfig.activeAuthSupported = true
                } else {
                    cameraXLiveData.setNameReady(false)
                }
            }

            DocumentType.EMIRATI_ID -> {

                // && binds before ||, so the condition holds whenever UNITEDARABEMIRATES appears,
                // with or without IDENTITYCARD.
                if (text.contains("UNITEDARABEMIRATES") && text.contains("IDENTITYCARD") || text.contains(
                        "UNITEDARABEMIRATES"
                    )
                ) {
                    cameraXLiveData.nameText.value = null
                    cameraXLiveData.addressText.value = null
                    cameraXLiveData.numberText.value = null
                    cameraXLiveData.scanActive.value = true
                    cameraXLiveData.readLine1.value = true
                    cameraXLiveData.readLine2.value = true
                    cameraXLiveData.verifyEnabled.value = true
                    cameraXLiveData.documentDetected.value = true
                    ScanSession.appConfig.chipAuthSupported = true
                } else {
                    cameraXLiveData.setNameReady(false)
                }
            }

            DocumentType.BAHRAINI_ID -> {

                // As with the Emirati check, KINGDOMOFBAHRAIN alone decides the result.
                if (text.contains("KINGDOMOFBAHRAIN") && text.contains("IDENTITYCARD") || text.contains(
                        "KINGDOMOFBAHRAIN"
                    )
                ) {
                    cameraXLiveData.nameText.value = null
                    cameraXLiveData.addressText.value = null
                    cameraXLiveData.numberText.value = null
                    cameraXLiveData.scanActive.value = true
                    cameraXLiveData.readLine1.value = true
                    cameraXLiveData.readLine2.value = true
                    cameraXLiveData.verifyEnabled.value = true
                    cameraXLiveData.documentDetected.value = true
                    ScanSession.appConfig.pacSupported = true
                } else {
                    cameraXLiveData.setNameReady(false)
                }
            }

            DocumentType.QATARI_ID -> {

                // Unlike the other branches, this one sets the three readLine flags to false, sets
                // isVerified and clears the chipAuth, pac and eac flags that an earlier detection
                // may have set.
                if (text.contains("STATEOFQATAR") || text.contains("QATARID")) {
                    cameraXLiveData.nameText.value = null
                    cameraXLiveData.addressText.value = null
                    cameraXLiveData.numberText.value = null
                    cameraXLiveData.scanActive.value = true
                    cameraXLiveData.readLine1.value = false
                    cameraXLiveData.readLine2.value = false
                    cameraXLiveData.readLine3.value = false
                    cameraXLiveData.verifyEnabled.value = true
                    cameraXLiveData.documentDetected.value = true
                    ScanSession.appConfig.isVerified = true
                    ScanSession.appConfig.chipAuthSupported = false
                    ScanSession.appConfig.pacSupported = false
                    ScanSession.appConfig.eacSupported = false
                    cameraXLiveData.captureFront.value = false
                } else {
                    cameraXLiveData.setNameReady(false)
                }
            }

            else -> {
                cameraXLiveData.setNameReady(false)
            }
        }
        // Runs after every branch, whether the type matched or not.
        cameraXLiveData.setDobReady(false)

    }

    companion object {
        /**
         * Returns the same length String with every 'K' or 'C' replaced:
         * it becomes '<' when both neighbours exist and are '<', 'K' or 'C';
         * otherwise it is kept as read.
         */
        @JvmStatic
        fun String.normalizeFillerChars(): String {
            // Neighbours are read from the input, not from the output being built, so one
            // replacement never enables another.
            val sb = StringBuilder()

            for (i in this.indices) {
                val c = this[i]

                // If not K or C, keep it
                if (c != 'K' && c != 'C') {
                    sb.append(c)
                    continue
                }

                // Check neighbors (if they exist)
                val prev = if (i > 0) this[i - 1] else null
                // The first and last characters have no neighbour on one side. A K or C there is
                // always kept as read.
                val next = if (i < this.length - 1) this[i + 1] else null

                // Accept if adjacent to filler types
                val canStayAsFiller =
                    (prev == '<' || prev == 'K' || prev == 'C') &&
                            (next == '<' || next == 'K' || next == 'C')

                // "<KC" becomes "<<C": the K has '<' before it and C after it, while the final C
                // has no right neighbour and is kept. "KC<" becomes "K<<".
                if (canStayAsFiller) {
                    sb.append('<')   // Read as filler
                } else {
                    sb.append(c)   // Read as a letter
                }
            }

            return sb.toString()
        }

        /**
         * Cleans trailing corruption in MRZ name line:
         * in the trailing run of '<', 'K', 'S', 'k' and 's',
         * every 'K', 'S', 'k' and 's' that follows a '<' becomes '<'
         * (one that ends the name itself stays).
         */
        @JvmStatic
        fun String.normalizeTrailingFiller(): String {
            // The characters are changed in place, so a '<' written at one position counts as the
            // left neighbour of the next one.
            val data = toCharArray()
            var i = data.size - 1

            // Find the last character (from end) outside the filler-like set
            while (i >= 0 && (data[i] == '<' || data[i] == 'K' || data[i] == 'S' || data[i] == 'k' || data[i] == 's')) {
                // After this loop, i points at the last character outside the filler-like set, or
                // at -1 if the whole string is in that set.
                i--
            }

            // From i+1 onward: trailing run
            // Trailing junk after a filler: K,S,k,s -> '<'
            // Legit trailing < stays unchanged
            for (idx in (i + 1) until data.size) {
                // "JOHN<<K<<S" becomes "JOHN<<<<<<", because both letters follow a '<'. In
                // "JONES<<<" the final S belongs to the trailing run but follows 'E', so it stays.
                when (data[idx]) {
                    'K', 'S', 'k', 's' -> if (idx > 0 && data[idx - 1] == '<') data[idx] = '<'
                    else -> {} // '<' stays as '<'
                }
            }

            return String(data)
        }

        @JvmStatic
        fun String.normalizeTrailingKS(): String {
            val sb = toCharArray()
            // Walk back over the trailing run of '<', 'K' and 'S'
            var i = sb.size - 1
            while (i >= 0 && (sb[i] == '<' || sb[i] == 'K' || sb[i] == 'S')) {
                i--
            }
            // i is now before the trailing run
            // From i+1 onward, all K/S replaced by '<'

            for (idx in (i + 1) until sb.size) {
                if (sb[idx] == 'K' || sb[idx] == 'S') {
                    sb[idx] = '<'
                }
            }
            return String(sb)
        }

        /**
         * Pads a line shorter than 30 characters that ends in a digit
         * to exactly 30 characters by inserting '<' immediately before
         * the final character.
         *
         * Returns the input unchanged if it is 30 or more characters long
         * or does not end in a digit.
         */
        @JvmStatic
        fun String.padMrzLine(): String {
            val targetLength = 30
            // parseMrzText calls this only for lines of at least 25 characters. An empty receiver
            // would throw on the last-character read below.
            if (this.length >= targetLength) return this
            // Check last character
            val lastChar = this[this.length - 1]
            if (!lastChar.isDigit()) return this   // rule applies only if last is DIGIT

            val missing = targetLength - this.length
            val sb = StringBuilder(this)
            repeat(missing) {
                // Inserting at length - 1 each time keeps the original last digit at the end. A
                // 28-character line ending in '7' becomes its first 27 characters, then "<<", then
                // "7".
                sb.insert(sb.length - 1, '<')
            }
            return sb.toString()
        }
    }

}
