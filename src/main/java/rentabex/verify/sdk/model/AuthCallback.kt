package rentabex.verify.sdk.model

/**
 * Tells the host app how initialize() ended: success with the backend's message, or failure with
 * the error message.
 */
interface AuthCallback {
    /**
     * message may be null on either outcome.
     */
    fun initializeResponse(success: Boolean, message: String?)
}
