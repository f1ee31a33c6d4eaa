package app.callbacks

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import rentabex.verify.sdkNew.R

/**
 * The back header of the MainScreen routes. The back control and the system back run the same action.
 */
object SdkNavigation {
    /** Goes back one route, or leaves the screen from the first route. */
    @Composable
    fun NavigationContent(navController: NavController) {
        CallbackContent(onBackPress = {
            if (navController.previousBackStackEntry != null) navController.popBackStack()
            else FinishActivityAction(navController.context)()
        })
    }

    @Composable
    fun CallbackContent(onBackPress: () -> Unit) {
        BackHandler(onBack = onBackPress)
        Row(
            modifier = Modifier.padding(16.dp).clickable(onClick = onBackPress),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(painter = painterResource(R.drawable.ic_back), contentDescription = null, modifier = Modifier.size(24.dp))
            Text(stringResource(R.string.back), modifier = Modifier.padding(start = 8.dp))
        }
    }
}
