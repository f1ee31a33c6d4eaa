package app.nfc

import android.util.Base64
import org.jmrtd.lds.icao.DG2File
import java.io.ByteArrayInputStream

/** The first face image of a raw EF.DG2, as Base64 (flags 0); empty when there is none. */
class ImageBytesEncoder(private val bytes: ByteArray?) {
    /**
     * Null bytes, no face record or no image all give an empty string. Flag 0 is Base64.DEFAULT,
     * which inserts line breaks.
     */
    fun encode(): String {
        val image = bytes?.let { DG2File(ByteArrayInputStream(it)) }
            ?.faceInfos?.firstOrNull()?.faceImageInfos?.firstOrNull() ?: return ""
        val imageBytes = image.imageInputStream.use { it.readBytes() }
        return Base64.encodeToString(imageBytes, 0)
    }
}
