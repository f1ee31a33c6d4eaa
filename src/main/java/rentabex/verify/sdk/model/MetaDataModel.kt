package rentabex.verify.sdk.model

/**
 * Device and session metadata sent with a verification.
 */
data class MetaDataModel(
    val timeStamp: String? = null,
    val scanFrontURI: String? = null,
    val scanBackURI: String? = null,
    val location: Location? = null,
    val platform: String? = null,
    val platformVersion: String? = null,
    val clientVersion: String? = null,
    val uuid2: String? = null,
    val imei: String? = null,
    val gender: String? = null,
    val nfcReadStatus: String? = null
)
