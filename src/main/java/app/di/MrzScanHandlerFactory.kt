/*
 * Koin factory that creates an MrzScanHandler from the scope's ScanViewModel and ScanDocument plus
 * the Android context, ignoring any parameters passed to the lookup.
 */
package app.di

import app.core.MrzScanHandler
import app.passport.ScanDocument
import app.viewmodel.ScanViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object MrzScanHandlerFactory: (Scope, ParametersHolder) -> MrzScanHandler {
    override fun invoke(scope:Scope,params: ParametersHolder):MrzScanHandler =
        MrzScanHandler(scope.get<ScanViewModel>(),
            scope.get<ScanDocument>(), scope.androidContext())
}
