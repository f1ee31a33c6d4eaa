/*
 * Draws a step's image resource filling its column slot. ContentScale.Inside keeps the image at
 * its own size and only scales it down, keeping its aspect ratio, when it is larger than the slot.
 */
package app.callbacks

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

@Composable
fun ColumnScope.StepIconComposable(item: Step) {
    Image(
        painter = painterResource(item.imageRes),
        contentDescription = "Step icon",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Inside
    )
}
