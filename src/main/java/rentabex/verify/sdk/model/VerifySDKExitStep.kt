/*
 * Ways a verification flow ends: a stage cancelled, or completed.
 */
package rentabex.verify.sdk.model

enum class VerifySDKExitStep {
    OcrCancelled, NfcCancelled, LivenessCancelled, Completed
}
