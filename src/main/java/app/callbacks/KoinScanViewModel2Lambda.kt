/*
 * Supplies a ScanViewModel2 by resolving it from the owner's Koin scope when invoked; with a null
 * qualifier, the unqualified definition is used.
 */
package app.callbacks

import android.content.ComponentCallbacks
import app.viewmodel.ScanViewModel2
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

class KoinScanViewModel2Lambda(private val owner: ComponentCallbacks) : Function0<ScanViewModel2> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ScanViewModel2 = owner.getKoinScope().get<ScanViewModel2>(
        clazz = ScanViewModel2::class,
        parameters = null,
        qualifier = null
    )
}
