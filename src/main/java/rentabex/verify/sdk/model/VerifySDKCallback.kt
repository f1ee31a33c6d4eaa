package rentabex.verify.sdk.model

/**
 * Tells the host app at which step the SDK flow ended.
 */
interface VerifySDKCallback {
    /**
     * Called once with the step at which the flow ended.
     */
    fun onSDKExit(step: VerifySDKExitStep)
}
