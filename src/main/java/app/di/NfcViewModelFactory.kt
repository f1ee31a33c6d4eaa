/*
 * Koin factory wiring an NfcViewModel to the VerificationViewModel and NfcPassportReader resolved
 * from the scope, plus the Android application; the call's parameters are ignored.
 */
package app.di

import app.core.NfcPassportReader
import app.viewmodel.NfcViewModel
import app.viewmodel.VerificationViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object NfcViewModelFactory: (Scope, ParametersHolder) -> NfcViewModel{
    override fun invoke(scope:Scope,params: ParametersHolder): NfcViewModel =
        NfcViewModel(
            scope.get<VerificationViewModel>(),
            scope.androidApplication(),
            scope.get<NfcPassportReader>()
        )
}
