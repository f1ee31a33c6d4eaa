package app.viewmodel

import app.passport.ScanSession
import rentabex.verify.sdk.model.ScanDocumentResult

/**
 * A file key result is recorded in the session, and an error resets the liveness state. Other
 * results, and the null a reset leaves, are ignored.
 */
class ScanResultHandler(private val viewModel: ScanViewModel2) : (ScanDocumentResult?) -> Unit {
    override fun invoke(scanResult: ScanDocumentResult?) {
        when (scanResult) {
            is ScanDocumentResult.FileKeyResult -> {
                val session = ScanSession.getInstance()
                session.addArtifact(scanResult.fileKey, scanResult.artifactType)
            }
            is ScanDocumentResult.Error -> {
                viewModel.liveNessState.reset()
            }
            else -> Unit
        }
    }
}
