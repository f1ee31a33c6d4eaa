/*
 * Koin factory that builds VerificationRepository from the ApiService bound under the
 * "sdkApiService" qualifier, the Android context and Dispatchers.IO. Resolution fails if no
 * ApiService is registered with that qualifier.
 */
package app.di

import app.network.ApiService
import app.core.VerificationRepository
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object VerificationRepositoryFactory: (Scope, ParametersHolder) -> VerificationRepository{
    override fun invoke(scope:Scope,params: ParametersHolder): VerificationRepository = VerificationRepository(
        scope.get<ApiService>(qualifier = named("sdkApiService")),
        scope.androidContext(),
        Dispatchers.IO)
}
