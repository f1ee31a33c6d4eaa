package app.di

import android.content.Context
import app.util.DensityHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DensityHelper gets the Context bound in the scope.
 */
object DensityHelperFactory:(Scope, ParametersHolder) -> DensityHelper{
    override fun invoke(scope: Scope,params: ParametersHolder): DensityHelper =
        DensityHelper(scope.get<Context>())
}
