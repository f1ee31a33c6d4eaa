/*
 * Koin factory that creates a ScanDataReader from the scope's VerificationUiState and the Android
 * context, ignoring any parameters passed to the lookup.
 */
package app.di

import app.core.ScanDataReader
import app.viewmodel.VerificationUiState
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanDataReaderFactory: (Scope, ParametersHolder) -> ScanDataReader {
    override fun invoke(scope:Scope,params: ParametersHolder):ScanDataReader =
        ScanDataReader(scope.get<VerificationUiState>(),
            scope.androidContext())
}
