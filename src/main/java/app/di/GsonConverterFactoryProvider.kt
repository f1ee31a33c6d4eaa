package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gson converter with default settings for Retrofit bodies.
 */
object GsonConverterFactoryProvider: (Scope, ParametersHolder) -> GsonConverterFactory{
    override fun invoke(scope: Scope,params: ParametersHolder): GsonConverterFactory =
         GsonConverterFactory.create()
}
