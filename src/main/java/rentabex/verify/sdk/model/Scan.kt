package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Document data read from the MRZ scan; an empty string means not read, and an all-empty Scan()
 * is left out of the request.
 */
data class Scan(
    @SerializedName("mrz_text") val mrzText: String = "",
    @SerializedName("document_no") val documentNo: String = "",
    @SerializedName("document_type") val documentType: String = "",
    @SerializedName("expiry_date") val expiryDate: String = "",
    @SerializedName("date_of_birth") val dateOfBirth: String = "",
    @SerializedName("full_name") val fullName: String = "",
    @SerializedName("nationality") val nationality: String = "",
    @SerializedName("country") val country: String = "",
    @SerializedName("gender") val gender: String = "",
    @SerializedName("id_number") val cardNumber: String = ""
)
