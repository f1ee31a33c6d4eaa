package app.callbacks

import androidx.compose.runtime.Composable

/**
 * Composable wrapper that renders an Int through ScreenTitle; changed is stored but not read.
 */
class ComposableIntLambda(private val value: Int, private val changed: Int): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ScreenTitle(value)
    }
}
