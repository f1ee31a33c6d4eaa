/*
 * Koin factory that assembles a CaptureContext from eight arguments taken from the scope: the scan
 * view models, the ML Kit text recognizer, the application, the three parsers and the MRZ scan
 * handler. Parameters are ignored, and these positional arguments must stay in the constructor's
 * order.
 */
package app.di

import app.core.DocumentTextParser
import app.core.IdCardMrzParser
import app.core.MrzParser
import app.core.MrzScanHandler
import app.viewmodel.CaptureContext
import app.viewmodel.ScanDocumentViewModel
import app.viewmodel.ScanViewModel
import com.google.mlkit.vision.text.TextRecognizer
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object CaptureContextFactory: (Scope, ParametersHolder) -> CaptureContext {
    override fun invoke(scope:Scope,params: ParametersHolder): CaptureContext =
        CaptureContext(scope.get<ScanViewModel>(),
            scope.get<TextRecognizer>(),scope.androidApplication(),
            scope.get<IdCardMrzParser>(),
            scope.get<MrzParser>(),
            scope.get<DocumentTextParser>(),
            scope.get<MrzScanHandler>(),
            scope.get<ScanDocumentViewModel>())
}
