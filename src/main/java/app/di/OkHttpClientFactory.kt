/*
 * Builds an OkHttpClient with 60-second read and connect timeouts that sends every call through
 * ErrorInterceptor.
 */
package app.di

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object OkHttpClientFactory : (Scope, ParametersHolder) -> OkHttpClient {
    override fun invoke(scope: Scope, params: ParametersHolder): OkHttpClient {
        // Each invocation creates a separate client with its own connection pool.
        return OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(ErrorInterceptor(3))
           .build()
    }
}
