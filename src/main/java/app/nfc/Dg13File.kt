package app.nfc

/** The ID card's permit group read in the DG13 slot. */
class Dg13File(bytes: ByteArray) {
    /**
     * Each property is null when its tag is absent from the group.
     */
    private val fields = TlvFields(bytes)
    val taxSuffix: String? = fields[0x5F1B]
    val personalSummary: String? = fields[0x5F14]
}
