/*
 * Plain mutable holder in which every field starts null, so a value never set reads as null rather
 * than empty. Text values stay strings, and the front and rear images are kept as bitmaps.
 */
package rentabex.verify.sdk.model

import android.graphics.Bitmap

/**
 * The document's additional details as read from the chip's DG12.
 */
class AdditionalDocumentDetails {
    var dateAndTimeOfPersonalization: String? = null
    var dateOfIssue: String? = null
    var endorsementsAndObservations: String? = null
    var imageOfFront: Bitmap? = null
    var imageOfRear: Bitmap? = null
    var issuingAuthority: String? = null
    var namesOfOtherPersons: List<String>? = null
    var personalizationSystemSerialNumber: String? = null
    var taxOrExitRequirements: String? = null
}
