package app.nfc

/** The ID card's employer group read in the DG11 slot. */
class Dg11File(bytes: ByteArray) {
    /**
     * Values are the tag's raw UTF-8 text, with no further parsing.
     */
    private val fields = TlvFields(bytes)
    val cityCode: String? = fields[0x5F1A]
    val taxRecord: String? = fields[0x5F1C]
    val profession: String? = fields[0x5F13]
}
