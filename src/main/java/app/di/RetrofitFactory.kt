/*
 * Builds the SDK's Retrofit instance from the OkHttpClient bound as "sdkHttpClient" and the Gson
 * converter bound as "sdkConverterFactory", with the base URL from LivenessConfig.
 */
package app.di

import app.passport.LivenessConfig
import okhttp3.OkHttpClient
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory: (Scope, ParametersHolder) -> Retrofit {
    override fun invoke(scope: Scope, params: ParametersHolder): Retrofit {
        val okHttpClient = scope.get<OkHttpClient>(qualifier = named("sdkHttpClient"))
        val gsonConverterFactory = scope.get<GsonConverterFactory>(qualifier = named("sdkConverterFactory"))

        return Retrofit.Builder()
            .baseUrl(LivenessConfig.LIVENESS_BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(gsonConverterFactory)
            .build()
    }
}
