/*
 * Registers two Compose navigation routes and the screens behind them. "instruction_screen" builds
 * a list of steps from the LivenessConfig flags and shows it in a scrolling list.
 * "document_scanning" shows only the selected document type's display name. Both screens end with
 * a StartButton driven by a DocumentIntentLauncher for the current context, and both read
 * LivenessConfig when they compose.
 */
package app.callbacks

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.passport.LivenessConfig
import rentabex.verify.sdkNew.R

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

/**
 * Route "instruction_screen": the steps the enabled flow goes through, then Start.
 */
@Composable
fun InstructionScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Same order and flags as DocumentIntentLauncher's branches.
    val steps = buildList {
        // The scan step appears if either camera flag is on; with no flag on, the list is empty
        // and only the title and Start remain.
        if (LivenessConfig.cameraXEnabled || LivenessConfig.cameraXAlt)
            add(Step(stringResource(R.string.step_scan_title), stringResource(R.string.step_scan_desc), R.drawable.ic_step_scan))
        if (LivenessConfig.nfcEnabled)
            add(Step(stringResource(R.string.step_nfc_title), stringResource(R.string.step_nfc_desc), R.drawable.ic_step_nfc))
        if (LivenessConfig.livenessEnabled || LivenessConfig.passiveLivenessEnabled)
            add(Step(stringResource(R.string.step_face_title), stringResource(R.string.step_face_desc), R.drawable.ic_step_face))
    }
    // The wrapper lets each lazy item render by index, and items(steps.size) keeps every index
    // within range.
    val itemContent = LazyStepItemContent(steps)
    Column(Modifier.fillMaxSize()) {
        CallbackComposable(FinishActivityAction(context))()
        ScreenTitle(R.string.instruction_title)
        // weight(1f) gives the list the space left between the title and the button, which keeps
        // Start at the bottom.
        LazyColumn(Modifier.weight(1f)) {
            items(steps.size) { index -> with(itemContent) { Content(index) } }
        }
        StartButton(DocumentIntentLauncher(context))
    }
}

/**
 * Route "document_scanning": the selected document, then Start (used when instructions are off).
 */
@Composable
fun DocumentScanningScreen(navController: NavHostController) {
    val context = LocalContext.current
    Column(Modifier.fillMaxSize()) {
        NavHostContent(navController)()
        ScreenTitle(LivenessConfig.documentType.displayName)
        // The weighted spacer pushes the Start button to the bottom of the column.
        Spacer(Modifier.weight(1f))
        StartButton(DocumentIntentLauncher(context))
    }
}
