/*
 * Turns a parsed Passport into the reader's shared PassportChipData. handlePassport copies the
 * personal details, formatted dates, face, optional extra person and document details, and public
 * keys into reader.dataSink. It then registers that sink with ListenerRegistry and marks capture
 * in progress on the view model. The document type comes from the MRZ document code given at
 * construction, not from the chip data. publishProgress forwards progress to the same view model's
 * LiveData.
 */
package app.core

import app.passport.CallbackHandler
import app.passport.DateConverter
import app.passport.DocumentFields
import app.passport.ListenerRegistry
import app.passport.TextPair
import app.passport.VerificationState
import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.Passport
import org.jmrtd.lds.icao.MRZInfo

class PassportDataHandler(
    internal val reader: NfcPassportReader,
    private val mrzInfo: MRZInfo
) : CallbackHandler {
    
    /**
     * progress must be non-null, because the !! throws otherwise. postValue lets the value be set
     * from a background thread.
     */
    override fun publishProgress(progress: Int?) {
        reader.nfcLiveData.progress.postValue(progress!!)
    }

    /**
     * passport, its personDetails and both identifiers must be non-null, or a !! throws before
     * anything reaches the sink. The additional person and document details are optional and are
     * copied only when present.
     */
    override fun handlePassport(passport: Passport?) {
        var documentType = DocumentType.OTHER
        val documentFields = DocumentFields()
        val additionalPersonDetails = AdditionalPersonDetails()
        val additionalDocumentText = TextPair()

        // MRZ names use '<' as filler, so 'ANNA<MARIA<<' becomes 'ANNA MARIA'. The trim predicate
        // also removes any control characters at either end.
        val secondaryId = passport!!.personDetails!!.secondaryIdentifier!!.replace("<", " ").trim { it <= ' ' }
        val primaryId = passport.personDetails!!.primaryIdentifier!!.replace("<", " ").trim { it <= ' ' }
        
        documentFields.name = passport.personDetails!!.optionalData1
        documentFields.nationality = passport.personDetails!!.nationality
        // Birth and expiry dates use formatShortDate, while the fuller dates from the additional
        // details use formatLongDate.
        documentFields.dateOfBirth = DateConverter.formatShortDate(passport.personDetails!!.dateOfBirth)
        documentFields.expiryDate = DateConverter.formatShortDate(passport.personDetails!!.dateOfExpiry)
        documentFields.number = passport.personDetails!!.documentNumber
        documentFields.gender = passport.personDetails!!.gender.toString()
        documentFields.issuingCountry = passport.personDetails!!.issuingState
        
        passport.verificationStatus!!
        val passportVerification = VerificationState.UNKNOWN
        
        // Only document codes 'I' and 'P' are mapped. Any other code, such as 'V', leaves
        // documentType as OTHER.
        when (mrzInfo.documentCode) {
            "I" -> documentType = DocumentType.OMAN_ID
            "P" -> documentType = DocumentType.INTERNATIONAL_PASSPORT
        }
        
        documentFields.photo = passport.face
        passport.signature
        
        if (passport.additionalPersonDetails != null) {
            additionalPersonDetails.custodyInformation = passport.additionalPersonDetails!!.custodyInformation
            // nameOfHolder must be non-null whenever the additional details exist. The literal
            // text 'null ' is removed, so 'null ANNA' becomes 'ANNA'.
            additionalPersonDetails.nameOfHolder = passport.additionalPersonDetails!!.nameOfHolder!!.replace("null ", "")
            additionalPersonDetails.fullDateOfBirth = DateConverter.formatLongDate(passport.additionalPersonDetails!!.fullDateOfBirth)
            additionalPersonDetails.otherNames = passport.additionalPersonDetails!!.otherNames
            additionalPersonDetails.otherValidTDNumbers = passport.additionalPersonDetails!!.otherValidTDNumbers
            additionalPersonDetails.permanentAddress = passport.additionalPersonDetails!!.permanentAddress
            additionalPersonDetails.personalNumber = passport.additionalPersonDetails!!.personalNumber
            additionalPersonDetails.personalSummary = passport.additionalPersonDetails!!.personalSummary
            additionalPersonDetails.placeOfBirth = passport.additionalPersonDetails!!.placeOfBirth
            additionalPersonDetails.profession = passport.additionalPersonDetails!!.profession
            additionalPersonDetails.proofOfCitizenship = passport.additionalPersonDetails!!.proofOfCitizenship
            additionalPersonDetails.tag = passport.additionalPersonDetails!!.tag
            additionalPersonDetails.tagPresenceList = passport.additionalPersonDetails!!.tagPresenceList
            additionalPersonDetails.telephone = passport.additionalPersonDetails!!.telephone
            additionalPersonDetails.title = passport.additionalPersonDetails!!.title
            // This is assigned only in this branch. Without additional details, the sink's field
            // keeps whatever value it already had.
            reader.dataSink.additionalPersonDetails = additionalPersonDetails
        } else {
            passport.personDetails!!.primaryIdentifier + " " + passport.personDetails!!.secondaryIdentifier
        }
        
        if (passport.dg14File != null) {
            passport.dg14File!!.securityInfos.toString()
        }
        
        if (passport.additionalDocumentDetails != null) {
            additionalDocumentText.issuingAuthority = passport.additionalDocumentDetails!!.issuingAuthority
            additionalDocumentText.dateOfIssue = DateConverter.formatLongDate(passport.additionalDocumentDetails!!.dateOfIssue)
            passport.additionalDocumentDetails!!.personalizationSystemSerialNumber
            passport.additionalDocumentDetails!!.dateAndTimeOfPersonalization
            // Like the person details, this is set only when the chip supplied additional document
            // details.
            reader.dataSink.additionalDocumentText = additionalDocumentText
        }
        
        // Both keys are copied exactly as given, including null.
        reader.dataSink.rsaPublicKey = passport.rsaPublicKey
        reader.dataSink.ecdsaPublicKey = passport.ecdsaPublicKey
        reader.dataSink.documentType = documentType
        reader.dataSink.documentFields = documentFields
        
        // Registration comes after every sink field is assigned, so the listener receives a
        // complete sink. markCaptureInProgress then signals the view model.
        ListenerRegistry.setListener(reader.dataSink)
        reader.nfcLiveData.markCaptureInProgress()
    }
}
