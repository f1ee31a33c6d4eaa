package app.di

import app.core.AuthRepository
import app.core.DocumentTextParser
import app.core.IdCardMrzParser
import app.core.MrzParser
import app.core.NfcPassportReader
import app.network.ApiService
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * The SDK's one Koin module: a definition for each factory of this package, under the qualifiers
 * its users ask for. Classes whose state two users share are single.
 */
object SdkModules {
    val module: Module = module {
        // ApiService is registered under sdkApiService. VerificationRepositoryFactory and
        // AuthRepository look it up by that exact qualifier, so renaming it breaks both.
        single(named("sdkHttpClient"), definition = OkHttpClientFactory)
        single(named("sdkConverterFactory"), definition = GsonConverterFactoryProvider)
        single(named("sdkRetrofit"), definition = RetrofitFactory)
        single(named("sdkApiService"), definition = ApiServiceCreator)
        single(definition = VerificationRepositoryFactory)
        single { AuthRepository(get<ApiService>(named("sdkApiService")), androidContext(), Dispatchers.IO) }
        single(definition = AuthViewModelFactory)
        single(definition = ScanDocumentViewModelFactory)
        single(definition = VerificationUiStateFactory)
        single(definition = ScanDataReaderFactory)
        single(definition = ScanViewModel2Factory)
        single(definition = VerificationViewModelFactory)
        single { NfcPassportReader(get(), androidContext()) }
        // This is a factory, so every injection gets a new instance rather than a shared one.
        factory(definition = NfcViewModelFactory)
        single(definition = ScanViewModelFactory)
        single(definition = ScanDocumentFactory)
        factory(definition = MrzScanHandlerFactory)
        // The parsers are factories, so each user gets its own parser. Both constructor arguments
        // are resolved by type.
        factory { IdCardMrzParser(get(), get()) }
        factory { MrzParser(get(), get()) }
        factory { DocumentTextParser(get(), get()) }
        factory(definition = TextRecognizerFactory)
        factory(definition = CaptureContextFactory)
        single(definition = LanguagePreferencesFactory)
        single(definition = DensityHelperFactory)
    }
}
