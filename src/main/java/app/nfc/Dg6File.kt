package app.nfc

/** The ID card's personal details group read in the DG6 slot (ICAO DG11/DG12 tags). */
class Dg6File(bytes: ByteArray) {
    /**
     * Any tag missing from this card's group reads as null, and the map holds each tag's first
     * value.
     */
    private val fields = TlvFields(bytes)
    val issuingAuthority: String? = fields[0x5F19]
    val personalNumber: String? = fields[0x5F10]
    val address: String? = fields[0x5F42]
    val fullName: String? = fields[0x5F0E]
    val placeOfBirth: String? = fields[0x5F11]
    val currentAddress: String? = fields[0x5F0F]
    val issueDate: String? = fields[0x5F26]
}
