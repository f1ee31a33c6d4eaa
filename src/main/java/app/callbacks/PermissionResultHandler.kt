/*
 * When permissions are answered, the screen's Compose content is rebuilt from the all-granted flag
 * and the denied list. The granted list is not used.
 */
package app.callbacks

import androidx.activity.compose.setContent
import app.util.PermissionListener
import rentabex.verify.sdk.ui.MainScreen

class PermissionResultHandler(private val screen: MainScreen) : PermissionListener {
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        screen.setContent {
            PermissionResultContent(allGranted, screen, deniedList).onPermissionResult()
        }
    }
}
