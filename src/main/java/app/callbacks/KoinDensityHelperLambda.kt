/*
 * Resolves a DensityHelper from the given component's Koin scope each time it is invoked, with no
 * parameters and no qualifier.
 */
package app.callbacks

import android.content.ComponentCallbacks
import app.util.DensityHelper
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

class KoinDensityHelperLambda(private val owner: ComponentCallbacks) : Function0<DensityHelper> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): DensityHelper = owner.getKoinScope().get(
        clazz = DensityHelper::class,
        parameters = null,
        qualifier = null
    )
}
