package app.callbacks

import androidx.compose.runtime.Composable

/**
 * Composable wrapper that passes a function to StartButton; changed is stored but not read.
 */
class ComposableFunctionLambda(private val content: () -> Unit, private val changed: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        StartButton(content)
    }
}
