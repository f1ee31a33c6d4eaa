package app.nfc

/** The ID card's group read in the DG10 slot: signature (permit) number and full birth date. */
class Dg10File(bytes: ByteArray) {
    /**
     * A tag absent from the group gives null, and only its first occurrence counts.
     */
    private val fields = TlvFields(bytes)
    val signature: String? = fields[0x5F43]
    val birthDate: String? = fields[0x5F2B]
}
