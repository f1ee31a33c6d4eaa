package data

/**
 * Session flag holder: whether the user skipped the NFC step (or it was skipped after the retry
 * limit). One shared instance.
 */
class NfcSkipState {
    /**
     * Nothing in this class clears it. Once set, it stays true for the shared instance.
     */
    var isNfcSkipped = false

    companion object {
        /**
         * This gives Java callers a static NfcSkipState.getInstance().
         */
        @JvmStatic
        val instance = NfcSkipState()
    }
}
