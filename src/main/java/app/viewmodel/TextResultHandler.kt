/*
 * Passes recognized ML Kit text to the owner: its blocks to the sink first, then the full string.
 */
package app.viewmodel

import com.google.mlkit.vision.text.Text

class TextResultHandler(private val owner: CaptureContext) : (Text) -> Unit {
    override fun invoke(textResult: Text) {
        owner.textBlockSink.process(textResult.textBlocks)
        owner.processText(textResult.text)
    }
}
