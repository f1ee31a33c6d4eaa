/*
 * Gson serializer that turns an Artifacts object into a JSON object of image fields. Each image is
 * written under its snake_case key only when its string is non-empty, so missing images leave out
 * the key rather than sending an empty value.
 */
package app.util

import com.google.gson.JsonElement
import rentabex.verify.sdk.model.Artifacts

class ArtifactsSerializer : com.google.gson.JsonSerializer<Artifacts> {
    override fun serialize(src: Artifacts, typeOfSrc: java.lang.reflect.Type, context: com.google.gson.JsonSerializationContext): JsonElement {
        val json = com.google.gson.JsonObject()
        // For example, with only frontSideImage and ocrFaceImage set, the result holds just
        // "front_side_image" and "ocr_face_image". With every field empty, it is {}.
        if (src.backSideImage.isNotEmpty()) json.addProperty("back_side_image", src.backSideImage)
        if (src.frontSideImage.isNotEmpty()) json.addProperty("front_side_image", src.frontSideImage)
        if (src.ocrFaceImage.isNotEmpty()) json.addProperty("ocr_face_image", src.ocrFaceImage)
        if (src.nfcFaceImage.isNotEmpty()) json.addProperty("nfc_face_image", src.nfcFaceImage)
        if (src.activeLivenessImage.isNotEmpty()) json.addProperty("active_liveness_image", src.activeLivenessImage)
        // The Kotlin property is spelled passiveLiveNessImage, but the JSON key is
        // "passive_liveness_image".
        if (src.passiveLiveNessImage.isNotEmpty()) json.addProperty("passive_liveness_image", src.passiveLiveNessImage)
        return json
    }
}
