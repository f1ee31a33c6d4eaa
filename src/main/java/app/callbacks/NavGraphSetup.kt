package app.callbacks

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * Registers the two routes; route strings must match those used in navigate calls.
 */
class NavGraphSetup(private val navController: NavHostController) : (NavGraphBuilder) -> Unit {
    override fun invoke(builder: NavGraphBuilder) {
        builder.composable("instruction_screen") {
            InstructionScreen(navController = navController)
        }

        builder.composable("document_scanning") {
            DocumentScanningScreen(navController = navController)
        }
    }
}
