package app.passport

/** The kind of an [ErrorResult]. */
sealed class ScanResult {
    /**
     * These are objects, so each kind carries no data and compares by identity.
     */
    object InvalidBearerToken : ScanResult()
    object UnexpectedSdkError : ScanResult()
}
