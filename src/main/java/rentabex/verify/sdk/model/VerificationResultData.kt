package rentabex.verify.sdk.model

/**
 * Result data a ScanDocument is created with; the SDK creates it with none.
 */
class VerificationResultData
