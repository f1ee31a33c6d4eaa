/*
 * Resolves ScanViewModel2 from Koin, taking it from the component's own scope when it has one and
 * otherwise from the root scope.
 */
package rentabex.verify.sdk

import app.viewmodel.ScanViewModel2
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

internal class KoinScanViewModelLookup(
    private val component: KoinComponent
) : () -> ScanViewModel2 {
    override fun invoke(): ScanViewModel2 =
        when (component) {
            is KoinScopeComponent -> component.scope.get()
            else -> component.getKoin().scopeRegistry.rootScope.get(ScanViewModel2::class)
        }
}
