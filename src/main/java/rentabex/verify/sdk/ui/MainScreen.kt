/*
 * Activity that requests permissions when created, handing the outcome to a
 * PermissionResultHandler bound to this screen, and offers composables for navigation and for a
 * permission-denied message.
 */
package rentabex.verify.sdk.ui

import android.os.Bundle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import app.callbacks.NavGraphSetup
import app.callbacks.PermissionResultHandler
import rentabex.verify.sdkNew.R
import app.passport.LivenessConfig
import app.util.PermissionRequester

class MainScreen : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PermissionRequester.request(
            this,
            PermissionResultHandler(
                screen = this,
            )
        )
    }

    @Composable
    fun AppNavigation() {
        // Remembered, so recomposition keeps the same controller.
        val navController = rememberNavController()
        // Starts at "instruction_screen" when LivenessConfig.showInstructions is true, otherwise
        // at "document_scanning"; the route must exist in the graph NavGraphSetup builds.
        val step = if (LivenessConfig.showInstructions) "instruction_screen" else "document_scanning"
        NavHost(navController, step, builder = NavGraphSetup(navController))
    }

    @Composable
    fun PermissionDeniedScreen() {
        Text(stringResource(R.string.the_following_permissions_are_required_for_this_feature_please_enable_them_in_settings))
    }
}
