package app.callbacks

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import rentabex.verify.sdkNew.R

/** The Start button; onClick starts the flow. */
@Composable
fun StartButton(onClick: () -> Unit) {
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
fun ScreenTitle(titleRes: Int) {
    ScreenTitle(stringResource(titleRes))
}

/** A screen title. */
@Composable
fun ScreenTitle(title: String) {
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
