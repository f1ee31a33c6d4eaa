package app.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.MainData

/**
 * The one Gson of the SDK: the serializers of this package fix the JSON the backend gets.
 */
object GsonProvider {
    /**
     * Built once on first access; any other Gson instance would skip these serializers and send
     * different JSON.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(DocumentVerification::class.java, DocumentVerificationSerializer())
        .registerTypeAdapter(MainData::class.java, MainDataSerializer())
        .registerTypeAdapter(Artifacts::class.java, ArtifactsSerializer())
        .create()
}
