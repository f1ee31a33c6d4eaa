package rentabex.verify.sdk.model

import android.nfc.tech.IsoDep
import java.io.IOException

/** Keeps the one chip connection (IsoDep) of the current NFC read. */
object TagProvider {
    /**
     * A single global connection. setTag does not close the previous one, so call closeTag first.
     */
    private var isoDep: IsoDep? = null

    fun setTag(tag: IsoDep?) {
        isoDep = tag
    }

    fun getTag(): IsoDep? = isoDep

    /** Closes the held connection and forgets it. */
    fun closeTag() {
        // An IOException is only logged, so closeTag never throws and the reference is always
        // cleared.
        try {
            isoDep?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        isoDep = null
    }
}
