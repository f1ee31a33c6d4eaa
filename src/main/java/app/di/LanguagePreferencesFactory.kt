/*
 * Koin factory that builds LanguagePreferences from the Context bound in the scope; call
 * parameters are not used.
 */
package app.di

import android.content.Context
import app.util.LanguagePreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object LanguagePreferencesFactory: (Scope, ParametersHolder) -> LanguagePreferences{
    override fun invoke(scope:Scope,params: ParametersHolder): LanguagePreferences =
        LanguagePreferences(scope.get<Context>())
}
