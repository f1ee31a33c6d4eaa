/*
 * Builds the Retrofit ApiService for Koin from the Retrofit bound as "sdkRetrofit", so the service
 * uses that instance's base URL, client and converter.
 */
package app.di

import app.network.ApiService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit

object ApiServiceCreator: (Scope, ParametersHolder) -> ApiService {
    override fun invoke(scope: Scope,params: ParametersHolder): ApiService{
        val retrofit = scope.get<Retrofit>(qualifier = named("sdkRetrofit"))
        return retrofit.create(ApiService::class.java)
    }
}
