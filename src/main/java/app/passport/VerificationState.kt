package app.passport

/** Verification state of the chip's data. */
enum class VerificationState {
    /**
     * This is the only constant, so every value of this type is UNKNOWN.
     */
    UNKNOWN
}
