/*
 * Feeds recognised text straight to the MRZ parsers, without a camera, and checks what they
 * publish on ScanViewModel and write into the ScanSession and ScanDocument singletons. Each test
 * builds one parser over the test's ScanViewModel and drives it in the order its document needs:
 * for the ID cards a title check first, then the MRZ lines. It then reads the results back from
 * the shared state. The session and document are process-wide, so freshSession clears them before
 * every test. LivenessConfig.documentType is not reset here; each test that depends on it sets it
 * itself.
 */
package app.core

import app.passport.LivenessConfig
import app.passport.ScanDocument
import app.passport.ScanSession
import app.viewmodel.ScanViewModel
import com.google.mlkit.vision.text.Text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rentabex.verify.sdk.model.DocumentType

/** The MRZ parsers' rules, on the text the recogniser hands them. */
@RunWith(RobolectricTestRunner::class)
class MrzParsersTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own
     * ScanViewModel and no LiveData value carries over from another test.
     */
    private val state = ScanViewModel()
    /**
     * This is a getter rather than a stored field, so each read goes through ScanSession.appConfig
     * again and sees the session made after freshSession dropped the old one.
     */
    private val session get() = ScanSession.appConfig

    /**
     * Runs before each test; clearing the session and replacing ScanDocument keeps one test's
     * parsed fields from satisfying another test's assertions.
     */
    @Before fun freshSession() {
        ScanSession.instance = null
        ScanDocument.instance = ScanDocument(null, null, null, null)
    }

    /** The recogniser's answer for [ocr] (the stand-in's Text, built as it builds it). */
    private fun text(ocr: String): Text =
        Text::class.java.getDeclaredConstructor(String::class.java).apply { isAccessible = true }.newInstance(ocr)

    @Test fun passportLinesAreRepairedAndPublished() {
        // The selected document is set to the e_passport string before the handler is built over
        // this state.
        state.selectedDoc.value = RuntimeEnvironment.getApplication().getString(rentabex.verify.sdkNew.R.string.e_passport)
        val handler = MrzScanHandler(state, ScanDocument.instance, RuntimeEnvironment.getApplication())
        // OCR slips: a '0' in the nationality, a 'K' read for a filler in the name line; the 'K'
        // in the document number is a letter.
        handler.processTextBlocks(text(
            "PASSPORT\n\nP<UTOHADDAD<<LAYLA<NOUR<<<K<<<<<<<<<<<<<<<<<\nXK7Q208518UT08802152F3106305<<<<<<<<<<<<<<02").textBlocks)
        handler.publishScanResult()

        assertEquals(true, state.scanResult.value)
        assertEquals("XK7Q20851", session.mrzDocumentNumber)
        assertEquals("880215", session.mrzBirthDate)
        assertEquals("310630", session.mrzExpiryDate)
        assertEquals("UTO", session.mrzNationality)
        assertEquals("F", session.gender)
        // The name line's fillers become single spaces and the stray K among them goes with them;
        // the trailing run after NOUR leaves no trailing space.
        assertEquals("HADDAD LAYLA NOUR", session.mrzFullName)
        // The birth date reaches ScanDocument as well as the session.
        assertEquals("880215", ScanDocument.instance.dateOfBirth)
    }

    @Test fun aPassportLineWithALetterWhereADigitBelongsIsNotTaken() {
        state.selectedDoc.value = RuntimeEnvironment.getApplication().getString(rentabex.verify.sdkNew.R.string.e_passport)
        val handler = MrzScanHandler(state, ScanDocument.instance, RuntimeEnvironment.getApplication())
        handler.processTextBlocks(text(
            "P<UTOHADDAD<<LAYLA<NOUR<<<<<<<<<<<<<<<<<<<<<\nX47Q20851AUTO8802152F3106305<<<<<<<<<<<<<<02").textBlocks)
        handler.publishScanResult()
        assertEquals(false, state.scanResult.value)
        assertNull(session.mrzDocumentNumber)
    }

    @Test fun idCardFrontThenItsThreeLinesFillTheSession() {
        LivenessConfig.documentType = DocumentType.OMAN_ID
        val parser = IdCardMrzParser(state, ScanDocument.instance)
        parser.detectDocumentType("SULTANATE OF OMAN\nIDENTITY\nCARD\nMINISTRY OF INTERIOR")
        assertEquals(true, state.parseLines.value)

        parser.parseMrzText(arrayOf("IDOMNA123456784<<<<<<<<<<<<<<<", "9001011M3001019OMN<<<<<<<<<<<8", "ALBALUSHI<<SALIM<AHMED<<<<<<<<"))

        assertEquals(true, state.navigate.value)
        assertEquals("A12345678", session.mrzDocumentNumber)
        assertEquals("900101", session.mrzBirthDate)
        assertEquals("300101", session.mrzExpiryDate)
        assertEquals("M", session.gender)
        // Each < of the name becomes a space and trailing ones are trimmed, so the double filler
        // after the surname leaves two spaces, unlike the passport's name.
        assertEquals("ALBALUSHI  SALIM AHMED", session.mrzFullName)
        // Line 2 is kept where the submission reads it, not in the barcode slot.
        assertEquals("9001011M3001019OMN<<<<<<<<<<<8", session.surname)
        assertEquals("", session.mrzLine1)
    }

    @Test fun idCardTitleOnOneLineAndLinesOverTwoFramesKeepEveryLetter() {
        LivenessConfig.documentType = DocumentType.OMAN_ID
        val parser = IdCardMrzParser(state, ScanDocument.instance)
        // The title on one line is matched as well as the split title of the previous test.
        parser.detectDocumentType("SULTANATE OF OMAN\nIDENTITY CARD")
        assertEquals(true, state.parseLines.value)

        // The name line (a 'C' and a final 'S' that are letters) and line 2 in one frame, line 1 in the next.
        parser.parseMrzText(arrayOf("ALBALUSHI<<CARIM<YUNUS<<<<<<<<", "9001011M3001019OMN<<<<<<<<<<<8"))
        parser.parseMrzText(arrayOf("IDOMNA123456784<<<<<<<<<<<<<<<"))

        assertEquals(true, state.navigate.value)
        assertEquals("M", session.gender)
        // givenNames holds the raw name line with its fillers, while mrzFullName holds it with
        // spaces.
        assertEquals("ALBALUSHI<<CARIM<YUNUS<<<<<<<<", session.givenNames)
        assertEquals("ALBALUSHI  CARIM YUNUS", session.mrzFullName)
    }

    /**
     * Another country's title leaves parseLines false and never sets documentDetected.
     */
    @Test fun idCardOfAnotherCountryIsNotDetected() {
        LivenessConfig.documentType = DocumentType.OMAN_ID
        IdCardMrzParser(state, ScanDocument.instance).detectDocumentType("STATE OF KUWAIT\nCIVIL ID CARD")
        assertFalse(state.parseLines.value!!)
        assertNull(state.documentDetected.value)
    }

    @Test fun idCardNumberFillersAndDigitSlipsAreRepaired() {
        LivenessConfig.documentType = DocumentType.OMAN_ID
        val parser = IdCardMrzParser(state, ScanDocument.instance)
        parser.detectDocumentType("SULTANATE OF OMAN\nRESIDENT\nCARD")
        // A short document number padded with fillers, an 'O' ending line 2, a 28-character line 2.
        parser.parseMrzText(arrayOf("IDOMN1234567<<3<<<<<<<<<<<<<<<", "9001011M3001019OMN<<<<<<<<<O", "ALBALUSHI<<SALIM<<<<<<<<<<<<<<"))
        assertEquals("1234567", session.mrzDocumentNumber)
        assertEquals("9001011M3001019OMN<<<<<<<<<<<0", session.surname)
    }

    @Test fun uaeCardDatesReachTheDocumentUnderTheNamesTheScanReads() {
        val parser = MrzParser(state, ScanDocument.instance)
        parser.checkUaeIdentity("UNITED ARAB EMIRATES\nIDENTITY CARD")
        assertEquals(true, state.isUaeIdentityLiveData.value)
        parser.parseMrzLines(arrayOf("ILARE1234567897784199012345671", "9001011F3001019ARE<<<<<<<<<<<4", "ALMANSOORI<<FATIMA<<<<<<<<<<<<"))
        assertEquals(true, state.scanCompleteLiveData.value)
        assertEquals("123456789", ScanDocument.instance.documentNumber)
        assertEquals("900101", ScanDocument.instance.dateOfBirth)
        assertEquals("300101", ScanDocument.instance.dateOfExpiry)
        assertEquals("F", session.gender)
    }

    @Test fun ksaCardIsTakenAfterThreeMissesOrItsTitle_thenItsLinesAreRead() {
        val parser = DocumentTextParser(state, ScanDocument.instance)
        // Three unmatched texts leave isVerified false; only the fourth sets it.
        repeat(3) { parser.handleNonMatchingText("BLURRED") }
        assertFalse(session.isVerified)
        parser.handleNonMatchingText("BLURRED")
        assertTrue(session.isVerified)

        // RESIDENT IDENTITY sets faceMatched but not nfcRead; NATIONAL ID CARD then sets nfcRead.
        parser.parseDocumentText("KINGDOM OF SAUDI ARABIA\nRESIDENT IDENTITY")
        assertTrue(session.faceMatched)
        assertFalse(session.nfcRead)
        parser.parseDocumentText("KINGDOM OF SAUDI ARABIA\nNATIONAL ID CARD")
        assertTrue(session.nfcRead)
        // The number taken is the eleven digits from character 5 up to the first filler, wider
        // than a nine-character field. The name keeps one space between its parts, unlike the Oman
        // card.
        parser.parseDocumentText("IDSAU12345678904<<<<<<<<<<<<<<\n8501013M3201019SAU<<<<<<<<<<<6\nALQAHTANI<<CALA<<<<<<<<<<<<<<<")
        assertEquals("12345678904", ScanDocument.instance.documentNumber)
        assertEquals("850101", ScanDocument.instance.dateOfBirth)
        assertEquals("M", session.gender)
        assertEquals("ALQAHTANI CALA", session.mrzFullName)
    }
}
