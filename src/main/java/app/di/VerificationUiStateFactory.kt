/*
 * Koin factory creating a VerificationUiState with no dependencies; scope and parameters go
 * unused.
 */
package app.di

import app.viewmodel.VerificationUiState
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object VerificationUiStateFactory: (Scope, ParametersHolder) -> VerificationUiState {
    override fun invoke(scope: Scope, params: ParametersHolder): VerificationUiState =
      VerificationUiState()
}
