/*
 * Holds the six verification images under their snake_case JSON keys, bound by Gson's
 * SerializedName.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so a key missing from parsed JSON stays empty.
 */
data class Artifacts(
    @SerializedName("back_side_image") val backSideImage: String = "",
    @SerializedName("front_side_image") val frontSideImage: String = "",
    @SerializedName("ocr_face_image") val ocrFaceImage: String = "",
    @SerializedName("nfc_face_image") val nfcFaceImage: String = "",
    @SerializedName("active_liveness_image") val activeLivenessImage: String = "",
    @SerializedName("passive_liveness_image") val passiveLiveNessImage: String = "",
)
