package app.viewmodel

import com.google.mlkit.vision.text.Text

class TextResultHandler(private val owner: CaptureContext) : (Text) -> Unit {
    override fun invoke(textResult: Text) {
        val blocks: List<Text.TextBlock> = textResult.textBlocks
        // Blocks are handed over before the full text is processed.
        owner.textBlockSink.process(blocks)
        owner.processText(textResult.text)
    }
}
