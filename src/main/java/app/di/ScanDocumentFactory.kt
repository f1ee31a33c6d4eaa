/*
 * Supplies Koin with a ScanDocument from ScanDocument.create(), using neither the scope nor the
 * parameters.
 */
package app.di

import app.passport.ScanDocument
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ScanDocumentFactory : (Scope, ParametersHolder) -> ScanDocument {
    override fun invoke(
        scope: Scope,
        params: ParametersHolder
    ): ScanDocument = ScanDocument.create()
}
