package app.util

import android.Manifest
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for the SDK's runtime permissions (camera for scanning and liveness, location for the
 * submission) and reports the outcome to the listener.
 */
object PermissionRequester {
    val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
    /**
     * Each request gets a fresh key, so overlapping requests do not replace each other's callback.
     */
    private val nextKey = AtomicInteger()

    fun request(activity: ComponentActivity, listener: PermissionListener) {
        // Registered on the registry directly (not registerForActivityResult), so this also works
        // after the activity has started; the launcher is dropped once it has answered.
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "sdk_permissions#${nextKey.getAndIncrement()}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val granted = permissions.filter { result[it] == true }
            // A permission missing from the result counts as denied.
            val denied = permissions.filter { result[it] != true }
            // granted and denied together always list all three permissions, each exactly once.
            listener.onResult(denied.isEmpty(), granted, denied)
        }
        launcher.launch(permissions)
    }
}
