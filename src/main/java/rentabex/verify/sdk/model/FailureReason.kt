/*
 * Lists the ways a verification run can fail, each paired with readable description text.
 */
package rentabex.verify.sdk.model

enum class FailureReason(val description: String) {
    /**
     * The four MAX_RETRIES values each mark one step that ran out of retries: OCR, NFC, active
     * liveness or passive liveness.
     */
    OCR_MAX_RETRIES("OCR reaches maximum retries number"),
    NFC_MAX_RETRIES("NFC reaches maximum retries number"),
    ACTIVE_LIVENESS_MAX_RETRIES("Active Liveness reaches maximum retries number"),
    PASSIVE_LIVENESS_MAX_RETRIES("Passive Liveness reaches maximum retries number"),
    /**
     * The ARTIFACTS_ERROR values each name one faulty image or capture artifact.
     */
    FRONTSIDE_IMAGE_ARTIFACTS_ERROR("front side image artifacts error"),
    BACKSIDE_IMAGE_ARTIFACTS_ERROR("back side image artifacts error"),
    FACE_IMAGE_ARTIFACTS_ERROR("face image artifacts error"),
    NFC_ARTIFACTS_ERROR("NFC artifacts error"),
    PASSIVE_LIVENESS_ARTIFACTS_ERROR("Passive Liveness artifacts error"),
    ACTIVE_LIVENESS_ARTIFACTS_ERROR("Active Liveness artifacts error"),
    /**
     * Its description is generic and is not tied to any step.
     */
    GENERAL_ERROR("Something went wrong")
}
