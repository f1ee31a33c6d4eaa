/*
 * Carries the same six image keys as Artifacts, without defaults. Only the two liveness images are
 * nullable.
 */
package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

data class ArtifactsModel(
    @SerializedName("ocr_face_image") val ocrFaceImage: String,
    @SerializedName("back_side_image") val backSideImage: String,
    @SerializedName("front_side_image") val frontSideImage: String,
    @SerializedName("active_liveness_image") val activeLivenessImage: String?,
    @SerializedName("passive_liveness_image") val passiveLiveNessImage: String?,
    @SerializedName("nfc_face_image") val nfcFaceImage: String
)
