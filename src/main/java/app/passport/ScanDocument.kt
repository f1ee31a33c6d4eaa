package app.passport

import android.graphics.Bitmap
import rentabex.verify.sdk.model.VerificationResultData

/**
 * Per-scan MRZ results (document number and dates) and the captured images. One shared instance,
 * reached as [instance] or [create]; the parsers write it and ScanDataReader.createScan reads it.
 */
class ScanDocument(
    var documentData: VerificationResultData?,
    var documentNumber: String?,
    var dateOfBirth: String?,
    var dateOfExpiry: String?
) {
    /**
     * birthDate and expiryDate are other names for dateOfBirth and dateOfExpiry, so writing either
     * name changes both.
     */
    var birthDate: String?
        get() = dateOfBirth
        set(value) { dateOfBirth = value }
    var expiryDate: String?
        get() = dateOfExpiry
        set(value) { dateOfExpiry = value }
    var dateOfIssue: String? = null
    var optionalData: String? = null
    var userId: String? = null
    /** The ID-card parser's name for the birth date (IdCardMrzParser). */
    var givenNames: String?
        get() = dateOfBirth
        set(value) { dateOfBirth = value }
    var frontImage: Bitmap? = null
    var backImage: Bitmap? = null
    var faceImage: Bitmap? = null

    companion object {
        @JvmField
        var instance: ScanDocument = ScanDocument(null, null, null, null)

        /**
         * Returns the shared instance, not a new one, so values from an earlier scan stay until
         * they are overwritten.
         */
        fun create(): ScanDocument = instance
    }
}
