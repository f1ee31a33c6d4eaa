/*
 * Supplies an ML Kit TextRecognizer for Latin script with the default options; each invocation
 * asks TextRecognition.getClient for a client.
 */
package app.di

import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object TextRecognizerFactory: (Scope, ParametersHolder) -> TextRecognizer {
    override fun invoke(scope: Scope,params: ParametersHolder): TextRecognizer =
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
}
