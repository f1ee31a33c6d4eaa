/*
 * Composable that shows the main screen's permission-denied screen again.
 */
package app.callbacks

import androidx.compose.runtime.Composable
import rentabex.verify.sdk.ui.MainScreen

@Composable
fun PermissionsScreenRetry(screen: MainScreen) {
    screen.PermissionDeniedScreen()
}
