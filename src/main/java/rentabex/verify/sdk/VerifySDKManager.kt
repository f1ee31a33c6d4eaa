/*
 * Public entry point of the SDK, with methods to initialize with a key, secret, language and
 * optional extra data, choose an environment, start a document verification and fetch a result by
 * verification id. Outcomes come back through the passed callbacks or the callback property. As a
 * VerificationHandler it also takes submitted and failed-artifact verifications. One shared
 * instance comes from getInstance.
 */
package rentabex.verify.sdk

import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.utils.helpers.VerificationHandler

interface VerifySDKManager : VerificationHandler {

    fun initialize(
        sdkKey: String,
        sdkSecret: String,
        languageType: String,
        extraData: ExtraData?,
        callback: AuthCallback
    )

    fun setEnvironment(env: VerifySdkEnvironment)

    var callback: VerifySDKCallback?

    fun verify(documentType: DocumentType, callback: (ScanDocumentResult.ScanDocumentResponse) -> Unit)

    fun getVerificationResult(verificationId: String, callback: (ScanDocumentResult.GetScanResultResponse) -> Unit)

    override fun submitVerification(verification: DocumentVerification)

    override fun failedArtifactsVerification(verification: DocumentVerification)

    companion object {
        @Volatile
        private var instance: VerifySDKManager? = null
        // Double-checked locking: the volatile field makes a published instance visible to every
        // thread, and the second check inside synchronized stops two racing threads from each
        // creating an instance.
        fun getInstance(): VerifySDKManager {
            return instance ?: synchronized(this) {
                instance ?: VerifySdkManagerImpl().also { instance = it }
            }
        }
    }

}
