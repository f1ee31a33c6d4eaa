package app.passport

/**
 * The uploaded artifacts, each with its one wire name (the artifact type sent with the upload and
 * matched by ScanSession.addArtifact); `type`, `value`, `fieldName` and `key()` all give it.
 */
enum class ArtifactType(val type: String) {
    /**
     * Wire names are compared as strings, so changing one here alone breaks the match in
     * ScanSession.addArtifact.
     */
    FRONTSIDE_IMAGE("frontSideImage"),
    BACKSIDE_IMAGE("backSideImage"),
    OCR_FACE_IMAGE("ocrFaceImage"),
    NFC_IMAGE("nfcFaceImage"),
    ACTIVE_LIVENESS_IMAGE("activeLivenessImage"),
    PASSIVE_LIVENESS_IMAGE("passiveLiveNessImage");

    val value: String get() = type
    val fieldName: String get() = type
    fun key(): String = type
}
