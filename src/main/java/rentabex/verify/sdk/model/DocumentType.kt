package rentabex.verify.sdk.model

/**
 * Documents the SDK can verify; OTHER is rejected by verify().
 */
enum class DocumentType(val displayName: String) {
    /**
     * displayName is kept apart from the constant name, so renaming a constant does not change its
     * label.
     */
    OMAN_ID("Oman ID"),
    EMIRATI_ID("Emirati ID"),
    BAHRAINI_ID("Bahraini ID"),
    SAUDI_ID("Saudi ID"),
    QATARI_ID("Qatari ID"),
    KUWAITI_ID("Kuwaiti ID"),
    INTERNATIONAL_PASSPORT("International Passport"),
    OTHER("Other")
}
