package app.core

import android.os.Build
import app.passport.LivenessConfig
import app.passport.ScanSession
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import rentabex.verify.sdk.model.Location
import rentabex.verify.sdk.model.MetaDataModel

/**
 * Used as a function of the device's IPv4 and IPv6 addresses (either may be null), sent as the
 * front and back scan URIs; it builds the metadata and hands it to callback on the same thread.
 */
class MetaDataCollector (
    private val latitude: Double,
    private val longitude: Double,
    private val scanReader: ScanDataReader,
    private val callback: (MetaDataModel) -> Unit
): (String?, String?) -> Unit {
    override fun invoke(scanFrontURI: String?, scanBackURI: String?) {
        val config = ScanSession.appConfig
        val currentDate: String = try {
            // The timestamp is UTC, formatted like 2024-01-31 13:05:09, with English digits
            // whatever the device locale.
            val now = Calendar.getInstance(TimeZone.getTimeZone("GMT")).time
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            formatter.timeZone = TimeZone.getTimeZone("GMT")
            formatter.format(now)
        } catch (e: Exception) {
            // If formatting fails, timeStamp is sent as an empty string and the callback still
            // runs.
            e.printStackTrace()
            ""
        }
        val metaData = MetaDataModel(
            timeStamp = currentDate,
            scanFrontURI = scanFrontURI,
            scanBackURI = scanBackURI,
            location = Location(latitude = latitude, longitude = longitude),
            platform = "Android",
            platformVersion = Build.VERSION.RELEASE,
            clientVersion = ScanSession.getAppVersion(scanReader.context) ?: "",
            uuid2 = ScanSession.deviceName,
            imei = Build.MODEL,
            gender = when (config.gender?.uppercase(Locale.ROOT)) {
                "M" -> "Male"
                "F" -> "Female"
                else -> ""
            },
            nfcReadStatus = LivenessConfig.tokenKey,
        )
        callback.invoke(metaData)
    }
}
