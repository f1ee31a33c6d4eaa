/*
 * Fetches a ScanDocumentViewModel from the owner component's Koin scope on every invoke; whether
 * repeated calls return the same instance depends on how it is registered.
 */
package app.callbacks

import android.content.ComponentCallbacks
import app.viewmodel.ScanDocumentViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

class KoinScanDocumentViewModelLambda(private val owner: ComponentCallbacks) : Function0<ScanDocumentViewModel> {
    @OptIn(KoinInternalApi::class)
    override fun invoke(): ScanDocumentViewModel = owner.getKoinScope().get(
        clazz = ScanDocumentViewModel::class,
        parameters = null,
        qualifier = null
    )
}
