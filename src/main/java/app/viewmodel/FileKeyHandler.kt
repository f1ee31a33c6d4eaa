/*
 * Handles a scan result callback: a FileKeyResult's file key is added to the session config under
 * its artifact type, and any other result is ignored.
 */
package app.viewmodel

import app.passport.ScanSession
import rentabex.verify.sdk.model.ScanDocumentResult

object FileKeyHandler : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        if (result is ScanDocumentResult.FileKeyResult) {
            val config = ScanSession.getAppConfig()
            config.addArtifact(result.fileKey, result.artifactType)
        }
    }
}
