/*
 * Routes a passport read result into a view model: card service exceptions are dropped silently,
 * any other exception posts an empty error message, and a result without an exception is passed to
 * handlePassport.
 */
package app.passport

import app.core.PassportDataHandler
import net.sf.scuba.smartcards.CardServiceException
import org.jmrtd.CardServiceProtocolException

/**
 * The non-card branches cast viewModel to PassportDataHandler, so a Marker that is not one throws
 * ClassCastException there.
 */
class OnPassportResultLambda(private val viewModel: Marker) : (PassportDTO) -> Unit {

    override fun invoke(p: PassportDTO) {
        if(p.cardServiceException != null) {
            if(p.cardServiceException is CardServiceProtocolException || p.cardServiceException is CardServiceException) {
                // Card errors are not reported here.
            } else {
                (viewModel as PassportDataHandler).reader.nfcLiveData.errorMessage.postValue("")
            }
        } else {
            (viewModel as PassportDataHandler).handlePassport(p.passport)
        }
    }
}
