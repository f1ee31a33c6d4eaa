/*
 * Renders SdkNavigation.CallbackContent as a composable, passing the stored callback as its
 * back-press handler.
 */
package app.callbacks

import androidx.compose.runtime.Composable

class CallbackComposable(
    private val function: () -> Unit
) {
    @Composable
    operator fun invoke() {
        SdkNavigation.CallbackContent(onBackPress = function)
    }
}
