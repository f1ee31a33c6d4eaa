package app.passport

import rentabex.verify.sdk.model.AdditionalPersonDetails
import rentabex.verify.sdk.model.DocumentType
import java.security.PublicKey

/**
 * What a passport chip read gave, as PassportDataHandler fills it; ScanViewModel2 reads it
 * through ListenerRegistry under the shorter names below.
 */
class PassportChipData {
    /**
     * The defaults are empty objects rather than null, so readers need no null checks before a
     * chip read fills them.
     */
    var documentFields = DocumentFields()
    var additionalPersonDetails = AdditionalPersonDetails()
    var additionalDocumentText = TextPair()
    var rsaPublicKey: PublicKey? = null
    var ecdsaPublicKey: PublicKey? = null
    var documentType = DocumentType.OTHER

    /**
     * These are views of the current objects, so reassigning documentFields changes what fields
     * returns.
     */
    val fields: DocumentFields get() = documentFields
    val details: AdditionalPersonDetails get() = additionalPersonDetails
    val texts: TextPair get() = additionalDocumentText
}
