package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * One verification as submitted: status 1 is complete, 2 failed, with the error codes
 * comma-joined in statusNote.
 */
data class DocumentVerification(
    @SerializedName("metadata") val metaDataModel: MetaDataModel? = null,
    val type: Int? = null,
    val data: MainData? = null,
    val artifacts: Artifacts = Artifacts(),
    val status: Int = 0,
    @SerializedName("status_notes") val statusNote: String? = null
)
