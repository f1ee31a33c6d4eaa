/*
 * Renders SdkNavigation.NavigationContent as a composable, driven by the stored navigation
 * controller.
 */
package app.callbacks

import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class NavHostContent(
    private val controller: NavController
) {
    @Composable
    operator fun invoke() {
        SdkNavigation.NavigationContent(navController = controller)
    }
}
