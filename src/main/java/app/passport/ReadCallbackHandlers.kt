package app.passport

import app.core.PassportDataHandler
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import net.sf.scuba.smartcards.CardServiceException

/** Start of a passport read: hands on to OnSubscribeLambda. */
internal class StartCallbackHandler(private val handler: PassportDataHandler) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) = OnSubscribeLambda(handler).invoke(disposable)
}

/**
 * Result of a passport read, on the main thread: the read is over, so a new tag may be read.
 * Card-level errors (BAC refused, tag lost), which OnPassportResultLambda leaves out, are
 * reported as "card"; the rest goes to OnPassportResultLambda.
 */
internal class ResultCallbackHandler(private val handler: PassportDataHandler) : Consumer<PassportResult> {
    override fun accept(result: PassportResult) {
        // Cleared before the result is handed on, so processing is already false when
        // OnPassportResultLambda runs.
        handler.reader.nfcLiveData.processing.value = false
        if (result.exception is CardServiceException) {
            // Set before OnPassportResultLambda runs; other exceptions leave errorMessage
            // unchanged here.
            handler.reader.nfcLiveData.errorMessage.value = "card"
        }
        OnPassportResultLambda(handler).invoke(PassportDTO(result.data, result.exception))
    }
}
