/*
 * Plain mutable holder in which every field starts null. Dates and identifiers are kept as
 * strings, and gender uses the scuba library's Gender type.
 */
package rentabex.verify.sdk.model

import net.sf.scuba.data.Gender

/**
 * The holder's MRZ data as read from the chip's DG1.
 */
class PersonDetails {
    var dateOfBirth: String? = null
    var dateOfExpiry: String? = null
    var documentCode: String? = null
    var documentNumber: String? = null
    var optionalData1: String? = null
    var optionalData2: String? = null
    var issuingState: String? = null
    var primaryIdentifier: String? = null
    var secondaryIdentifier: String? = null
    var nationality: String? = null
    var gender: Gender? = null
}
