package rentabex.verify.sdk.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * Request body read back from a DocumentVerification's JSON, under the same keys.
 */
data class SubmitVerification(
    @SerializedName("metadata") val metadata: MetaDataModel? = null,
    val type: Int? = null,
    val data: JsonObject? = null,
    val artifacts: ArtifactsModel? = null,
    val status: Int? = null,
    @SerializedName("status_notes") val statusNotes: String? = null
)
