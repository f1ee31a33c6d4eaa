package app.passport

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.CancellationSignal
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import app.util.PermissionListener
import java.util.Locale

/**
 * The submission's location step, handed to PermissionRequester.request: once the permissions are
 * answered it takes the device's position from the LocationManager (the last known fix, else a
 * fresh one), resolves its address (empty when none resolves) and calls [listener]. Without the
 * location permission or any position, 0.0, 0.0 is passed so the submission still goes out.
 */
class ActivityResultRequest(
    private val activity: Activity,
    private val listener: PositionListener
) : PermissionListener {

    @SuppressLint("MissingPermission")
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        // Either location permission is enough. With neither, or with no enabled provider, the
        // listener still gets an empty address and 0.0, 0.0.
        if (Manifest.permission.ACCESS_FINE_LOCATION !in grantedList &&
            Manifest.permission.ACCESS_COARSE_LOCATION !in grantedList || providers.isEmpty()
        ) {
            listener.onPosition("", 0.0, 0.0)
            return
        }
        // The most recent of the providers' last fixes, by time, is used.
        val lastKnown = providers.mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (lastKnown != null) {
            deliver(lastKnown)
        } else {
            // Answers null when no fix comes in time.
            val provider = providers.firstOrNull { it != LocationManager.PASSIVE_PROVIDER } ?: providers.first()
            // There is no cancellation signal, so the request runs to its end, and the callback
            // arrives on the main thread.
            LocationManagerCompat.getCurrentLocation(
                locationManager, provider, null as CancellationSignal?, ContextCompat.getMainExecutor(activity)
            ) { deliver(it) }
        }
    }

    private fun deliver(location: Location?) {
        val latitude = location?.latitude ?: 0.0
        val longitude = location?.longitude ?: 0.0
        @Suppress("DEPRECATION")
        val address = try {
            // A Geocoder error and no match both end as an empty address, while the coordinates
            // are still delivered.
            location?.let { Geocoder(activity, Locale.getDefault()).getFromLocation(latitude, longitude, 1) }
                ?.firstOrNull()?.getAddressLine(0)
        } catch (e: Exception) {
            null
        } ?: ""
        listener.onPosition(address, latitude, longitude)
    }
}
