package rentabex.verify.sdk.utils.helpers

import rentabex.verify.sdk.model.DocumentVerification

/**
 * Sends a finished verification, or one with missing artifacts, to the backend.
 */
interface VerificationHandler {
    fun submitVerification(verification: DocumentVerification)

    fun failedArtifactsVerification(verification: DocumentVerification)
}
