package app.nfc

import net.sf.scuba.tlv.TLVInputStream
import net.sf.scuba.tlv.TLVUtil
import java.io.ByteArrayInputStream

/**
 * The primitive values of a data group's BER-TLV content by tag (the first one of each tag), read
 * with scuba; constructed values are entered. Text is read as UTF-8.
 */
internal class TlvFields(bytes: ByteArray) {
    private val values = mutableMapOf<Int, String>()

    init {
        val tlv = TLVInputStream(ByteArrayInputStream(bytes))
        read(tlv, bytes.size)
    }

    private fun read(tlv: TLVInputStream, length: Int) {
        var left = length
        // The loop stops after length bytes or at the end of the stream, so a nested call consumes
        // exactly its parent's value.
        while (left > 0 && tlv.available() > 0) {
            val before = tlv.available()
            val tag = tlv.readTag()
            val len = tlv.readLength()
            if (!TLVUtil.isPrimitive(tag)) {
                // Nested values land in the same map, so the first occurrence of a tag wins across
                // levels too.
                read(tlv, len)
            } else {
                val value = tlv.readValue()
                values.putIfAbsent(tag, String(value, Charsets.UTF_8))
            }
            // Progress is counted from available(), which covers tag, length and value bytes
            // alike.
            left -= before - tlv.available()
        }
    }

    operator fun get(tag: Int): String? = values[tag]
}
