/*
 * Koin factory creating an AuthViewModel around the AuthRepository the scope resolves; any
 * parameters passed in are ignored.
 */
package app.di

import app.core.AuthRepository
import app.viewmodel.AuthViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object AuthViewModelFactory: (Scope, ParametersHolder) -> AuthViewModel {
    override fun invoke(scope:Scope,params: ParametersHolder): AuthViewModel =
        AuthViewModel(scope.get<AuthRepository>())
}
