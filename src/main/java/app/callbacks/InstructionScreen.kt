package app.callbacks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import app.passport.LivenessConfig
import rentabex.verify.sdkNew.R

/**
 * Route "instruction_screen": the steps the enabled flow goes through, then Start.
 */
@Composable
fun InstructionScreen(navController: NavHostController) {
    val context = LocalContext.current
    // Same order and flags as DocumentIntentLauncher's branches.
    val steps = buildList {
        if (LivenessConfig.cameraXEnabled || LivenessConfig.cameraXAlt)
            add(Step(stringResource(R.string.step_scan_title), stringResource(R.string.step_scan_desc), R.drawable.ic_step_scan))
        if (LivenessConfig.nfcEnabled)
            add(Step(stringResource(R.string.step_nfc_title), stringResource(R.string.step_nfc_desc), R.drawable.ic_step_nfc))
        if (LivenessConfig.livenessEnabled || LivenessConfig.passiveLivenessEnabled)
            add(Step(stringResource(R.string.step_face_title), stringResource(R.string.step_face_desc), R.drawable.ic_step_face))
    }
    val itemContent = LazyStepItemContent(steps)
    Column(Modifier.fillMaxSize()) {
        CallbackComposable(FinishActivityAction(context))()
        ComposeContent(R.string.instruction_title)
        LazyColumn(Modifier.weight(1f)) {
            items(steps.size) { index -> with(itemContent) { Content(index) } }
        }
        ComposeContent(DocumentIntentLauncher(context))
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
        ComposeContent(LivenessConfig.documentType.displayName)
        Spacer(Modifier.weight(1f))
        ComposeContent(DocumentIntentLauncher(context))
    }
}

/** The Start button; onClick starts the flow. */
@Composable
fun ComposeContent(onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = colorResource(R.color.primary))
    ) {
        Column { StartButtonContent() }
    }
}

/** A screen title from a string resource. */
@Composable
fun ComposeContent(titleRes: Int) {
    ComposeContent(stringResource(titleRes))
}

/** A screen title. */
@Composable
fun ComposeContent(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(16.dp),
        color = colorResource(R.color.black),
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold
    )
}

/** One row of the step list: the icon, then the title over the description. */
@Composable
fun StepItem(step: Step) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Column(Modifier.size(48.dp)) { StepIconComposable(step) }
        Column(Modifier.padding(start = 16.dp)) {
            Text(step.title, color = colorResource(R.color.black), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(step.description, color = colorResource(R.color.black), fontSize = 14.sp)
        }
    }
}
