/*
 * Koin factory for ScanDocumentViewModel, giving it the scope's VerificationRepository, the
 * application and Dispatchers.IO. The dispatcher is passed by name, so its position in the
 * constructor does not matter.
 */
package app.di

import app.core.VerificationRepository
import app.viewmodel.ScanDocumentViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanDocumentViewModelFactory: (Scope, ParametersHolder) -> ScanDocumentViewModel {
    override fun invoke(scope:Scope,params: ParametersHolder): ScanDocumentViewModel =
        ScanDocumentViewModel(scope.get<VerificationRepository>(),
            scope.androidApplication(), dispatcher = Dispatchers.IO
        )
}
