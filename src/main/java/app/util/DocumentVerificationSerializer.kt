/*
 * Gson serializer that writes a DocumentVerification as a JSON object and leaves out unset fields.
 * Null nested objects, a type or status of 0, and a null or empty status note are all omitted.
 * Nested objects go through the context, so any adapters registered for their types still apply.
 */
package app.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import rentabex.verify.sdk.model.DocumentVerification
import java.lang.reflect.Type

class DocumentVerificationSerializer : JsonSerializer<DocumentVerification> {
    override fun serialize(
        src: DocumentVerification,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val json = JsonObject().apply {
            src.metaDataModel?.let {
                add("metadata", context.serialize(it))
            }
            // Zero counts as unset here, so a type of 0 never appears in the output; the same
            // holds for status below.
            if (src.type != 0) addProperty("type", src.type)
            src.data?.let {
                add("data", context.serialize(it))
            }
            src.artifacts?.let {
                add("artifacts", context.serialize(it))
            }
            if (src.status != 0) addProperty("status", src.status)
            if (!src.statusNote.isNullOrEmpty()) {
                addProperty("status_notes", src.statusNote)
            }
        }

        return json
    }
}
