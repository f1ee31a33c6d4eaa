/*
 * Turns the chip data groups and MRZ fields held in the shared scan session into the SDK's NFC and
 * Scan models. readNfcData reads the raw data groups from ScanSession.appConfig, wraps each one
 * that is present in its parser, and builds the NFC model with empty strings for anything missing.
 * createScan is a companion function that builds a Scan from the MRZ lines, the config and
 * ScanDocument.instance. Both read ScanSession, so it must be filled before either is called.
 */
package app.core

import android.content.Context
import android.widget.Toast
import app.nfc.Dg1File
import app.nfc.Dg4File
import app.nfc.Dg6File
import app.nfc.Dg10File
import app.nfc.Dg11File
import app.nfc.Dg13File
import app.passport.ChipReadState
import app.passport.ScanDocument
import app.passport.ScanSession
import app.viewmodel.VerificationUiState
import java.util.Locale
import rentabex.verify.sdk.model.NFC
import rentabex.verify.sdk.model.Scan

/**
 * Holds the UI state that markSkipNfc writes to and the context used for error toasts; the context
 * is public because MetaDataCollector reads it to look up the app version.
 */
class ScanDataReader(
    private val skipNfcLiveNessLiveData: VerificationUiState,
    val context: Context,
) {

    fun markSkipNfc() {
        // This only sets the cancelled value on the shared UI state to true; it does not touch
        // ScanSession or any data already read.
        skipNfcLiveNessLiveData.cancelled.value = true
    }

    fun readNfcData(): NFC? {
        return try {
            val appConfig = ScanSession.appConfig
            // Each data group is optional: a null raw value leaves its parsed file null, and every
            // NFC field taken from that file falls back to an empty string.
            val dg1File = appConfig.dataGroup1?.let { dg1Raw -> Dg1File(dg1Raw) }
            val dg4File = appConfig.dataGroup4?.let { dg4Raw -> Dg4File(dg4Raw) }
            val dg6File = appConfig.dataGroup6?.let { dg6Raw -> Dg6File(dg6Raw) }
            val dg10File = appConfig.dataGroup10?.let { dg10Raw -> Dg10File(dg10Raw) }
            val dg13File = appConfig.dataGroup13?.let { dg13Raw -> Dg13File(dg13Raw) }
            val dg11File = appConfig.dataGroup11?.let { dg11Raw -> Dg11File(dg11Raw) }
            // Text fields that arrive as escaped unicode sequences are decoded before use
            NFC(
                dg4File?.documentType ?: "",
                dg6File?.issuingAuthority ?: "",
                dg6File?.personalNumber ?: "",
                dg6File?.address?.let { value ->
                    if (value.startsWith("\\u")) ChipReadState.decodeEscapes(value) else value
                } ?: "",
                dg11File?.cityCode ?: "",
                dg13File?.taxSuffix ?: "",
                dg6File?.fullName?.let { value ->
                    if (value.startsWith("\\u")) ChipReadState.decodeEscapes(value) else value
                } ?: "",
                dg1File?.mrz?.let { value ->
                    if (value.startsWith("\\u")) ChipReadState.decodeEscapes(value) else value
                } ?: "",
                dg1File?.documentNumber ?: "",
                dg1File?.nationality ?: "",
                dg1File?.dateOfBirth?.let { ScanSession.formatLongDate(it) } ?: "",
                dg10File?.signature ?: "",
                dg1File?.dateOfExpiry?.let { ScanSession.formatLongDate(it) } ?: "",
                dg4File?.issuingCountry?.let { value ->
                    if (value.startsWith("\\u")) ChipReadState.decodeEscapes(value) else value
                } ?: "",
                dg11File?.taxRecord ?: "",
                // Plain values containing Arabic script are left empty
                dg6File?.placeOfBirth?.let { value ->
                    if (value.startsWith("\\u")) ChipReadState.decodeEscapes(value)
                    else if (ScanSession.containsArabic(value)) "" else value
                } ?: "",
                dg6File?.currentAddress?.let { value ->
                    if (value.startsWith("\\u")) ChipReadState.decodeEscapes(value) else value
                } ?: "",
                dg11File?.profession ?: "",
                dg13File?.personalSummary ?: "",
                dg6File?.issueDate?.let { ScanSession.formatLongDate(it) } ?: "",
                dg10File?.birthDate?.let { ScanSession.formatLongDate(it) } ?: "",
            )
        } catch (e: Exception) {
            // Any exception from a data group parser or from the NFC constructor ends up here, so
            // one malformed group discards the whole result, not just one field.
            e.printStackTrace()
            Toast.makeText(context, "Error creating NFC data: ${e.message}", Toast.LENGTH_LONG)
                .show()
            // Callers get null instead of a partial model and must handle that case.
            null
        }
    }

    companion object {
        /**
         * Joins the MRZ lines with newlines, so the lines "A" and "B" become "A", a newline, then
         * "B"; an empty list gives an empty mrzText.
         */
        fun createScan(mrzData: List<String>): Scan {
            val appConfig = ScanSession.appConfig
            val passportMRZData = ScanDocument.instance
            val scanData = mrzData.joinToString("\n")
            // Every '<' filler is removed, not replaced by a space, so "AB<<CD" becomes "ABCD".
            val fullName = appConfig.mrzFullName?.replace("<", "") ?: ""
            val documentType = appConfig.mrzDocumentCode ?: ""
            // Birth and issue dates come from ScanDocument.instance rather than the config and use
            // the short date format; a null date becomes an empty string.
            val dateOfBirth = passportMRZData.dateOfBirth?.let { ScanSession.formatShortDate(it) } ?: ""
            val dateOfIssue = passportMRZData.dateOfIssue?.let { ScanSession.formatShortDate(it) } ?: ""
            // The config's documentType holds the card number (the ID card's document number).
            val nationality = appConfig.mrzNationality ?: ""
            val country = appConfig.mrzIssuingCountry ?: ""
            val cardNumber = appConfig.documentType ?: ""
            // Uppercasing with Locale.ROOT lets "m" and "f" match as well; null or any other code,
            // such as "X", gives an empty string.
            val gender = when (appConfig.gender?.uppercase(Locale.ROOT)) {
                "M" -> "Male"
                "F" -> "Female"
                else -> ""
            }
            return Scan(
                mrzText = scanData,
                fullName = fullName,
                documentType = documentType,
                dateOfBirth = dateOfBirth,
                nationality = nationality,
                country = country,
                cardNumber = cardNumber,
                gender = gender,
            )
        }

    }
}
