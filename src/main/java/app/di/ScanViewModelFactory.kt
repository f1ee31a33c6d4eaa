/*
 * Koin factory returning a new ScanViewModel, which needs nothing from the scope or the
 * parameters.
 */
package app.di

import app.viewmodel.ScanViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanViewModelFactory: (Scope, ParametersHolder) -> ScanViewModel{
    override fun invoke(scope:Scope,params: ParametersHolder): ScanViewModel =
        ScanViewModel()
}
