/*
 * Holds the mutable state of one document verification run: MRZ fields, chip data groups, captured
 * images and liveness data, progress flags, retry limits and uploaded artifact keys. Callers reach
 * it through companion accessors that each return holder.getAppConfig(), so values written in one
 * step are what a later step reads, and the plain vars carry no locking. Many properties are views
 * over another backing field, so writing either name changes both. JvmName annotations keep those
 * accessors from clashing on the JVM with the explicit is/has/set functions. The companion adds
 * stateless helpers for addresses, image compression, script detection, device and app version
 * strings, and date reformatting.
 */
package app.passport

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.net.NetworkInterface
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

class ScanSession {
    
    var mrzFullName: String? = null
    /**
     * JvmField exposes these three as bare Java fields with no generated getters, which is why
     * getMrzDocumentNumber, getMrzBirthDate and getMrzExpiryDate are written out by hand further
     * down.
     */
    @JvmField var mrzDocumentNumber: String? = null
    @JvmField var mrzBirthDate: String? = null
    @JvmField var mrzExpiryDate: String? = null
    /**
     * This is empty rather than null when unknown, and the gender setter keeps it that way by
     * storing an empty string for null.
     */
    var sex: String = ""

    var mrzNationality: String? = null
    var mrzIssuingCountry: String? = null
    var mrzDocumentCode: String? = null
    /**
     * It is also read and written as sodData, so a capture that sets sodData replaces the
     * thumbnail.
     */
    var thumbnail: ByteArray? = null
    var portrait: Bitmap? = null
    var faceImageBytes: ByteArray? = null
    var documentType: String? = null
    var firstMrzLine: String? = null
    var surname: String? = null
    var givenNames: String? = null
    var dataGroup1: ByteArray? = null
    var dataGroup2: ByteArray? = null
    var dataGroup4: ByteArray? = null
    var dataGroup6: ByteArray? = null
    var dataGroup10: ByteArray? = null
    var dataGroup11: ByteArray? = null
    var dataGroup13: ByteArray? = null
    /**
     * It starts at zero, and nothing in this class increments or resets it.
     */
    var retryCount = 0
    var cardSerial: String? = null
    /** The document image bytes the capture stores and startScan uploads; the same field as [thumbnail]. */
    var sodData: ByteArray?
        get() = thumbnail
        set(value) { thumbnail = value }
    /**
     * These four support flags are nullable, so null is a third state apart from false.
     */
    var chipAuthSupported: Boolean? = false
    var activeAuthSupported: Boolean? = false
    var pacSupported: Boolean? = false
    var eacSupported: Boolean? = false
    /**
     * The generated getter would compile to isVerified(), the same JVM signature as the
     * isVerified() function below, so it is renamed to getIsVerified.
     */
    @get:JvmName("getIsVerified")
    var isVerified = false
    /**
     * Renaming the generated setters to mrzLine1Value and mrzLine2Value frees the setMrzLine1 and
     * setMrzLine2 signatures for the explicit functions further down.
     */
    @set:JvmName("mrzLine1Value")
    var mrzLine1: String = ""
    @set:JvmName("mrzLine2Value")
    var mrzLine2: String = ""
    var nfcRead = false
    var faceMatched = false

    /**
     * Holds one file key per artifact type, so a second addArtifact for the same type replaces the
     * earlier key.
     */
    val artifacts = mutableMapOf<ArtifactType, String>()
    /**
     * These are the six types addArtifact accepts, matched by their type string.
     */
    val artifactTypes = listOf(
        ArtifactType.FRONTSIDE_IMAGE,
        ArtifactType.BACKSIDE_IMAGE,
        ArtifactType.OCR_FACE_IMAGE,
        ArtifactType.NFC_IMAGE,
        ArtifactType.ACTIVE_LIVENESS_IMAGE,
        ArtifactType.PASSIVE_LIVENESS_IMAGE
    )

    var hasFrontside = false
    var hasBackside = false
    var hasFace = false
    var activeAuthDone = false
    var pacDone = false
    var selfieImage: ByteArray? = null
    var livenessData: ByteArray? = null

    /**
     * Looks up the type whose type string equals artifactType exactly. A string matching none of
     * the six, including one differing only in letter case, is logged to stdout and nothing is
     * stored.
     */
    fun addArtifact(fileKey: String, artifactType: String) {
        val type = artifactTypes.find { it.type == artifactType }
        if (type != null) {
            artifacts[type] = fileKey
            println("artifact saved.  type: $artifactType  :: file key ::$fileKey")
        } else {
            println("Invalid artifact type: $artifactType")
        }
    }

    fun getArtifact(artifactType: ArtifactType): String? {
        return artifacts[artifactType]
    }

    /**
     * Empties only the artifact map; hasFrontside, hasBackside, hasFace and the upload flags keep
     * their values.
     */
    fun clearArtifacts() {
        artifacts.clear()
    }

    /**
     * True when at least one of the frontside, backside or face flags is set, and artifact keys
     * play no part.
     */
    fun hasAnyImage(): Boolean = hasFrontside || hasBackside || hasFace

    /**
     * activeLivenessDone reads this same field, so this call also reports active liveness as done.
     */
    fun markActiveAuthDone() {
        activeAuthDone = true
    }

    /**
     * This likewise sets what passiveLivenessDone returns.
     */
    fun markPacDone() {
        pacDone = true
    }

    /**
     * These completion and retry-limit flags stay false until a caller sets them, and nothing in
     * this class does.
     */
    var sessionDone = false
    var nfcMaxRetriesReached = false
    var activeLivenessMaxRetriesReached = false
    var passiveLivenessMaxRetriesReached = false

    // Java callers read these three as getters as well as fields.
    fun getMrzDocumentNumber(): String? = mrzDocumentNumber
    fun getMrzBirthDate(): String? = mrzBirthDate
    fun getMrzExpiryDate(): String? = mrzExpiryDate

    /** Document key of the selected document, copied from the capture state. */
    @JvmField var documentKey: String? = null

    /** Sex letter from the MRZ; the same field as [sex]. */
    var gender: String?
        get() = sex
        set(value) { sex = value ?: "" }

    /**
     * Renamed accessors stop the property getter from colliding with the isNfcRead() function, and
     * both read nfcRead.
     */
    @get:JvmName("getIsNfcRead") @set:JvmName("setIsNfcRead")
    var isNfcRead: Boolean
        get() = nfcRead
        set(value) { nfcRead = value }
    fun isNfcRead(): Boolean = nfcRead

    /**
     * Same arrangement as isNfcRead, over faceMatched.
     */
    @get:JvmName("getIsFaceMatched") @set:JvmName("setIsFaceMatched")
    var isFaceMatched: Boolean
        get() = faceMatched
        set(value) { faceMatched = value }
    fun isFaceMatched(): Boolean = faceMatched

    fun isVerified(): Boolean = isVerified
    fun hasFrontside(): Boolean = hasFrontside
    fun hasBackside(): Boolean = hasBackside
    fun hasFace(): Boolean = hasFace
    fun isPacDone(): Boolean = pacDone
    fun isActiveAuthDone(): Boolean = activeAuthDone
    fun setMrzLine1(value: String) { mrzLine1 = value }
    fun setMrzLine2(value: String) { mrzLine2 = value }

    /** The app key (LivenessConfig.tokenKey). */
    var appKey: String
        get() = LivenessConfig.tokenKey
        set(value) { LivenessConfig.tokenKey = value }

    /** Passive liveness capture (kept in livenessData). */
    var livenessImage: ByteArray?
        get() = livenessData
        set(value) { livenessData = value }
    /**
     * A third name for the passive liveness bytes: it goes through livenessImage to livenessData,
     * so all three always return the same array.
     */
    var passiveLivenNessImage: ByteArray?
        get() = livenessImage
        set(value) { livenessImage = value }

    /**
     * Alias of faceImageBytes.
     */
    var faceImage: ByteArray?
        get() = faceImageBytes
        set(value) { faceImageBytes = value }

    /**
     * Active liveness shares its flag with active authentication, and passive liveness shares
     * pacDone, so setting either name of a pair sets both.
     */
    var activeLivenessDone: Boolean
        get() = activeAuthDone
        set(value) { activeAuthDone = value }
    var passiveLivenessDone: Boolean
        get() = pacDone
        set(value) { pacDone = value }

    // Retry limits reached: OCR, NFC, active and passive liveness. A liveness limit makes a
    // cancelled liveness screen go on to submit.
    var ocrMaxRetriesReached = false

    // Cleared when a new flow starts (DocumentIntentLauncher).
    var dateOfBirth: String? = null
    var mrzText: String? = null
    var fullName: String? = null
    var frontImageUri: String? = null
    var backImageUri: String? = null
    var chipFaceImage: ByteArray? = null
    var signatureImage: ByteArray? = null
    var firstName: String? = null
    var lastName: String? = null
    var issuingState: String? = null
    var personalNumber: String? = null
    var documentCode: String? = null
    var mrzLine3: String? = null
    var verificationId: String? = null
    var faceMatchScore: Float? = null
    var nfcData: Any? = null
    var resultPayload: String? = null
    /**
     * The list reference is fixed, but any holder of the session can add to or clear its contents.
     */
    val capturedFrames = mutableListOf<Any>()
    var isFrontScanned = false
    var isBackScanned = false
    var isLivenessPassed = false
    var startTime: Long? = null
    var endTime: Long? = null
    var isUploaded = false
    var isFrontUploaded = false
    var isBackUploaded = false
    var isSelfieUploaded = false
    var isCompleted = false
    var placeOfBirth: String? = null
    /**
     * referenceNumber and languageCode default to empty strings rather than null.
     */
    var referenceNumber: String = ""
    var languageCode: String = ""
    var isRetrying = false
    var isCancelled = false

    /**
     * Instance shortcut that only forwards to the companion helper.
     */
    fun compressImageToFile(bitmap: Bitmap, context: Context): File? =
        Companion.compressImageToFile(bitmap, context)

    companion object {
        // Volatile makes a write to this field visible to other threads at once, while the
        // accessors below take their object from holder.
        @Volatile
        @JvmField
        var instance: ScanSession? = null

        /** The lazy holder of the one shared instance. */
        @JvmField
        val holder = AppConfigHolder()

        // Java reads this as appConfig() on the companion, and like the four functions below it
        // calls holder.getAppConfig() on every access.
        @get:JvmName("appConfig")
        val appConfig: ScanSession
            get() = holder.getAppConfig()

        // Four names for the same lookup, and each returns whatever holder.getAppConfig() gives.
        fun getAppConfig(): ScanSession = holder.getAppConfig()
        fun getInstance(): ScanSession = holder.getAppConfig()
        fun instance(): ScanSession = holder.getAppConfig()
        fun getDocumentModel(): ScanSession = holder.getAppConfig()

        // Recomputed on every read from the Build constants.
        @get:JvmName("deviceName")
        val deviceName: String
            get() = getDeviceName()
        
        // Returns the first non-loopback IPv4 and IPv6 address on interfaces that are up and not
        // loopback, in the order the system lists them. Either side is null when none is found.
        fun getIpAddresses(): Pair<String?, String?> {
            var ipv4: String? = null
            var ipv6: String? = null

            try {
                val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())

                for (networkInterface in interfaces) {
                    // Skip loopback and inactive interfaces
                    if (!networkInterface.isUp || networkInterface.isLoopback) continue

                    val addresses = Collections.list(networkInterface.inetAddresses)

                    for (address in addresses) {
                        if (!address.isLoopbackAddress) {
                            // A missing host string skips that address rather than ending the
                            // search.
                            val hostAddress = address.hostAddress ?: continue

                            // A colon appears only in IPv6 text, so it decides the family. For
                            // IPv6, the zone suffix from % onward is cut off before storing.
                            if (hostAddress.contains(':')) {
                                // IPv6 address
                                if (ipv6 == null) {
                                    // Clean up the scope ID (everything after the %)
                                    ipv6 = hostAddress.split('%')[0]
                                }
                            } else {
                                // IPv4 address
                                if (ipv4 == null) {
                                    ipv4 = hostAddress
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any failure while listing is printed, and the method still returns whatever it
                // found before the failure.
                ex.printStackTrace()
            }

            return Pair(ipv4, ipv6)
        }

        // Writes the bitmap to a cache file, lowering quality until the file fits under the size
        // limit. The caller owns the returned file and its deletion.
        fun compressImageToFile(bitmap: Bitmap, context: Context): File? {
            // 30 * 1024 * 1024 = 31,457,280 bytes.
            val maxSizeBytes = 30 * 1024 * 1024 // 30 MB
            // The timestamp in the name keeps separate calls from sharing a file, and the bytes
            // written are JPEG whatever the extension says.
            val tempFile = File(context.cacheDir, "upload_image_${System.currentTimeMillis()}.png")

            var quality = 100
            // Tries qualities 100, 90, 80, 70, 60, 50, 40 and 30, eight attempts at most. For
            // example, if quality 100 yields 40 MB and 90 yields 25 MB, the file is returned after
            // the second attempt.
            while (quality >= 30) {
                try {
                    // Each attempt opens the same file fresh, overwriting the previous attempt's
                    // bytes.
                    FileOutputStream(tempFile).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
                        out.flush()
                    }

                    val fileSize = tempFile.length()
                    if (fileSize <= maxSizeBytes) {
                        return tempFile // success
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An error while writing removes the partial file and gives up without trying
                    // lower qualities.
                    tempFile.delete()
                    return null
                }

                quality -= 10
            }

            // Failed within quality range
            tempFile.delete()
            // Reached only when even quality 30 exceeded the limit, and the oversized file has
            // already been deleted.
            return null
        }

        fun containsArabic(text: String): Boolean {
            for (char in text) {
                // Returns true at the first char whose UTF-16 code unit falls in either range. An
                // empty string gives false, and so does one made only of ASCII characters, since
                // their codes are below 0x80.
                if (char.code in 0x0600..0x06FF || char.code in 0xFE70..0xFEFF) {
                    return true
                }
            }
            return false
        }

        fun getDeviceName(): String {
            // Joins brand and model with an underscore, for example brand acme and model X1 give
            // acme_X1.
            return "${Build.BRAND}_${Build.MODEL}"
        }

        fun getAppVersion(context: Context): String? {
            return try {
                // Produces versionName(versionCode), so name N with code C gives N(C). A null
                // versionName prints as null inside the string.
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val versionName = packageInfo.versionName
                // longVersionCode exists only from API 28, so older releases read the deprecated
                // int versionCode.
                val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode
                }
                "$versionName($versionCode)"
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                // Only a missing package is caught and turned into null, and other exceptions
                // propagate.
                null
            }
        }
        /** Converts yyMMdd → yyyy-MM-dd */
        fun formatShortDate(dateStr: String): String? = try {
            // SimpleDateFormat places a two-digit year within 80 years before and 20 after the
            // current time. It parses leniently by default, so an out-of-range month or day rolls
            // over into a later date instead of failing. Text after the six digits is ignored, and
            // text that cannot be parsed at all ends in the catch and yields null.
            val input = SimpleDateFormat("yyMMdd", Locale.ENGLISH)
            val date = input.parse(dateStr)
            val output = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            date?.let { output.format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        /** Converts yyyyMMdd → yyyy-MM-dd */
        fun formatLongDate(dateStr: String): String? = try {
            // The four-digit year is taken as written with no pivot, and leniency and failure
            // behave as in formatShortDate.
            val input = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)
            val date = input.parse(dateStr)
            val output = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            date?.let { output.format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
