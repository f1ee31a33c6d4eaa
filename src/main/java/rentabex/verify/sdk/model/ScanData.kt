package rentabex.verify.sdk.model

import com.google.gson.JsonObject

/**
 * Answer of a verification lookup: data is the stored verification as the backend returns it.
 */
data class ScanData(
    val message: String = "",
    val data: JsonObject? = null
)
