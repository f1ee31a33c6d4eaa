/*
 * Draws the start-verification label as white, centered text at 16 sp in the pingmedium font
 * family, with 16 dp of vertical padding. As a ColumnScope extension, it can only be called with a
 * ColumnScope receiver.
 */
package app.callbacks

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import rentabex.verify.sdkNew.R

@Composable
fun ColumnScope.StartButtonContent() {
    val pingMedium = Font(R.font.pingmedium)
    // fillMaxWidth together with TextAlign.Center centers the label across the full width instead
    // of shrinking the text to fit its content.
    Text(
        text = stringResource(R.string.btn_start_verificaion),
        modifier = Modifier
            .padding(vertical = 16.dp)
            .fillMaxWidth(),
        color = colorResource(R.color.white),
        fontSize = 16.sp,
        fontFamily = FontFamily(pingMedium),
        textAlign = TextAlign.Center,
    )
}
