package app.callbacks

import androidx.compose.runtime.Composable

/**
 * Composable wrapper that renders a String through ScreenTitle; changed is stored but not read.
 */
class ComposableStringLambda(private val text: String, private val changed: Int): @Composable () -> Unit {
    @Composable
    override fun invoke() {
        ScreenTitle(text)
    }
}
