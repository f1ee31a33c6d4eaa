package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * The data section of a verification: scan, NFC, liveness and barcode results.
 */
data class MainData(
    val scan: Scan? = null,
    @SerializedName("NFC") val nfc: NFC? = null,
    val liveness: Liveness? = null,
    val barcode: Barcode? = null
)
