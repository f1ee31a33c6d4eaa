/*
 * Each time it is invoked, resolves a DensityHelper from the Koin scope tied to the given
 * component callbacks, with no qualifier and no parameters.
 */
package app.callbacks

import android.content.ComponentCallbacks
import app.util.DensityHelper
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

class KoinScopeResolver(
    private val callbacks: ComponentCallbacks
) : () -> DensityHelper {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): DensityHelper =
        callbacks.getKoinScope().get(DensityHelper::class, null, null)
}
