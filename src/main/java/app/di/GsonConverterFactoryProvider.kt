package app.di

import app.util.GsonProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gson converter for Retrofit bodies, with the SDK's serializers (GsonProvider).
 */
object GsonConverterFactoryProvider: (Scope, ParametersHolder) -> GsonConverterFactory{
    override fun invoke(scope: Scope,params: ParametersHolder): GsonConverterFactory =
         GsonConverterFactory.create(GsonProvider.gson)
}
