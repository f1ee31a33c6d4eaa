/*
 * Gson maps both numbers to snake_case keys; each defaults to an empty string.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class Barcode(
    @SerializedName("id_number") val idNumber: String = "",
    @SerializedName("serial_number") val serialNumber: String = ""
)
