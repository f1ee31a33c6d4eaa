/*
 * Renders the step at a given index as a StepItem inside a lazy list item.
 */
package app.callbacks

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class LazyStepItemContent(private val items: List<Step>) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        StepItem(step = items[index])
    }
}
