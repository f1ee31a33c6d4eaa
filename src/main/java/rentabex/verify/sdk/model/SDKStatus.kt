package rentabex.verify.sdk.model

/**
 * State of the SDK's initialization; verify() runs only when INITIALIZED.
 */
enum class SDKStatus {
    /**
     * FAILED is separate from NOT_INITIALIZED, so a failed initialize can be told apart.
     */
    NOT_INITIALIZED, INITIALIZED, FAILED
}
