/*
 * Koin factory that builds ScanViewModel2 from the VerificationUiState, ScanDataReader and
 * ScanDocumentViewModel resolved from the scope plus the Android application. These are passed
 * positionally in the constructor's order, and parameters are ignored.
 */
package app.di

import app.core.ScanDataReader
import app.viewmodel.ScanDocumentViewModel
import app.viewmodel.ScanViewModel2
import app.viewmodel.VerificationUiState
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanViewModel2Factory: (Scope, ParametersHolder) -> ScanViewModel2{
    override fun invoke(scope:Scope,params: ParametersHolder): ScanViewModel2 =
        ScanViewModel2(scope.get<VerificationUiState>(),
            scope.get<ScanDataReader>(),
            scope.androidApplication(),
            scope.get<ScanDocumentViewModel>())
}
