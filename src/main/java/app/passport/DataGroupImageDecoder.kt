/*
 * Picks one ImageInfo by the data group's concrete class and gives its stream to BitmapFactory.
 * Any other group class, a group with no images, a null stream or bytes BitmapFactory cannot
 * decode all yield null.
 */
package app.passport

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.jmrtd.lds.DataGroup
import org.jmrtd.lds.ImageInfo
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG3File
import org.jmrtd.lds.icao.DG5File
import org.jmrtd.lds.icao.DG7File

/** Decodes the first image of an image data group (face, fingerprint, portrait, signature). */
object DataGroupImageDecoder {
    fun toBitmap(context: Context, dg: DataGroup): Bitmap? {
        val image: ImageInfo? = when (dg) {
            is DG2File -> dg.faceInfos.flatMap { it.faceImageInfos }.firstOrNull()
            is DG3File -> dg.fingerInfos.flatMap { it.fingerImageInfos }.firstOrNull()
            is DG5File -> dg.images.firstOrNull()
            is DG7File -> dg.images.firstOrNull()
            else -> null
        }
        // use closes the image stream once decoding returns or throws.
        return image?.imageInputStream?.use { BitmapFactory.decodeStream(it) }
    }
}
