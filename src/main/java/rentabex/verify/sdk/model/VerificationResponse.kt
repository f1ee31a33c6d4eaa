package rentabex.verify.sdk.model

/**
 * Submit answer: the id the backend stored the verification under.
 */
data class VerificationResponse(
    val message: String? = null,
    val data: VerificationData? = null
) {
    /**
     * verificationId is null when the backend returned none.
     */
    data class VerificationData(
        val verificationId: String? = null
    )
}
