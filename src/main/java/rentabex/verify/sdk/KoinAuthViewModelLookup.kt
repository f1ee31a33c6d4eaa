/*
 * Resolves the AuthViewModel from Koin, using the component's own scope when it is a scoped
 * component and otherwise the global root scope.
 */
package rentabex.verify.sdk

import app.viewmodel.AuthViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent

internal class KoinAuthViewModelLookup(
    private val component: KoinComponent
) : () -> AuthViewModel {
    override fun invoke(): AuthViewModel =
        when (component) {
            is KoinScopeComponent -> component.scope.get()
            else -> component.getKoin().scopeRegistry.rootScope.get(AuthViewModel::class)
        }
}
