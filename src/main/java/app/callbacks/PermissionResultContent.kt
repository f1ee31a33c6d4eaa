/*
 * Picks the main screen's content from a permission result. Granted shows AppNavigation. Denied
 * shows the permission-denied screen and a long toast listing the denied permission names.
 */
package app.callbacks

import android.widget.Toast
import androidx.compose.runtime.Composable
import rentabex.verify.sdk.ui.MainScreen

class PermissionResultContent(
    private val permissionsGranted: Boolean,
    private val screen: MainScreen,
    private val deniedPermissions: List<String>
) {
    @Composable
    fun onPermissionResult() {
        if (permissionsGranted) {
            screen.AppNavigation()
        } else {
            screen.PermissionDeniedScreen()
            Toast.makeText(
                screen,
                "These permissions are denied: $deniedPermissions",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
