/*
 * Resolves the ScanDocumentViewModel from Koin, preferring the component's own scope when it is a
 * KoinScopeComponent and falling back to the root scope.
 */
package rentabex.verify.sdk

import app.viewmodel.ScanDocumentViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

internal class KoinScanDocumentViewModelLookup(
    private val component: KoinComponent
) : () -> ScanDocumentViewModel {
    override fun invoke(): ScanDocumentViewModel =
        when (component) {
            is KoinScopeComponent -> component.scope.get()
            else -> component.getKoin().scopeRegistry.rootScope.get(ScanDocumentViewModel::class)
        }
}
