/*
 * Koin factory returning a new VerificationViewModel, built without anything from the scope or
 * parameters.
 */
package app.di

import app.viewmodel.VerificationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VerificationViewModelFactory: (Scope, ParametersHolder) -> VerificationViewModel {
    override fun invoke(scope: Scope,params: ParametersHolder): VerificationViewModel = VerificationViewModel()
}
