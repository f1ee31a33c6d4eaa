/*
 * Composable that shows the main screen's navigation content again.
 */
package app.callbacks

import androidx.compose.runtime.Composable
import rentabex.verify.sdk.ui.MainScreen

@Composable
fun MainScreenContentRetry(screen: MainScreen) {
    screen.AppNavigation()
}
