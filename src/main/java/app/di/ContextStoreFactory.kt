package app.di

import android.content.Context
import app.util.DimensionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DimensionHelper gets the Context bound in the scope.
 */
object ContextStoreFactory:(Scope, ParametersHolder) -> DimensionHelper{
    override fun invoke(scope: Scope,params: ParametersHolder): DimensionHelper =
        DimensionHelper(scope.get<Context>())
}
