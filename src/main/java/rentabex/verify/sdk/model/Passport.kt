package rentabex.verify.sdk.model

import android.graphics.Bitmap
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.DG14File
import java.security.PublicKey

/**
 * Everything read from a passport chip; a field stays null when its data group was absent or
 * failed to read.
 */
class Passport {
    /**
     * featureStatus and verificationStatus are typed Any?, so callers must check their type before
     * use. Every other field may also stay null.
     */
    var featureStatus: Any? = null
    var verificationStatus: Any? = null
    var sodFile: SODFile? = null
    var personDetails: PersonDetails? = null
    var additionalPersonDetails: AdditionalPersonDetails? = null
    var additionalDocumentDetails: AdditionalDocumentDetails? = null
    var face: Bitmap? = null
    var portrait: Bitmap? = null
    var fingerprints: Bitmap? = null
    var signature: Bitmap? = null
    var rsaPublicKey: PublicKey? = null
    var ecdsaPublicKey: PublicKey? = null
    var dg14File: DG14File? = null
}
