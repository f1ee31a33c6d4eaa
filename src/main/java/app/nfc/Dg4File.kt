package app.nfc

/** The ID card's document group read in the DG4 slot: document type and issuing country. */
class Dg4File(bytes: ByteArray) {
    /**
     * Missing tags read as null, and values are left as stored.
     */
    private val fields = TlvFields(bytes)
    val documentType: String? = fields[0x5F03]
    val issuingCountry: String? = fields[0x5F28]
}
