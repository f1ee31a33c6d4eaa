/*
 * Authenticates the SDK with a key and secret, copies the server's feature settings into the
 * shared LivenessConfig, opens the scanning screen and passes scan results back to the caller.
 * Koin supplies the context, and the three view models are looked up lazily. Results arrive
 * through LiveData observers registered with observeForever, so the class keeps references to them
 * and detaches the old one before adding a new one. initialize must run first; verify and
 * getVerificationResult only proceed while the status reads INITIALIZED, and the submit methods
 * read the token held in LivenessConfig.
 */
package rentabex.verify.sdk

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import app.passport.ErrorResult
import app.passport.LivenessConfig
import app.passport.Logger
import app.passport.LoggerFactory
import app.passport.ScanSession
import app.passport.SuccessResult
import app.passport.UiState
import app.util.LanguagePreferences
import app.util.LanguageStore
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdkNew.R
import app.model.AuthRequest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.viewmodel.AuthViewModel
import app.viewmodel.ScanDocumentViewModel
import app.viewmodel.ScanViewModel2

class VerifySdkManagerImpl : KoinComponent, VerifySDKManager {

    /**
     * Each view model is resolved through its lookup object on first access, so constructing the
     * manager creates none of them.
     */
    private val authViewModel: AuthViewModel by lazy(KoinAuthViewModelLookup(this))
    private val verificationViewModel: ScanDocumentViewModel by lazy(KoinScanDocumentViewModelLookup(this))
    private val scanViewModel: ScanViewModel2 by lazy(KoinScanViewModelLookup(this))
    private val appContext: Context by inject()
    private val logger: Logger = LoggerFactory.create("VerifySDKManager")
    /**
     * Both observers are kept in fields because observeForever has no lifecycle, so nothing
     * detaches them unless this class removes them itself.
     */
    private var initObserver: Observer<UiState?>? = null
    private var scanObserver: Observer<ScanDocumentResult?>? = null
    /**
     * The one scanObserver field serves both verify (on verificationResult) and
     * getVerificationResult (on resultLiveData), so it is removed from both; removing an observer
     * that LiveData does not hold has no effect.
     */
    private fun removeScanObserver() {
        scanObserver?.let {
            verificationViewModel.resultLiveData.removeObserver(it)
            verificationViewModel.verificationResult.removeObserver(it)
            scanObserver = null
        }
    }
    override fun setEnvironment(env: VerifySdkEnvironment) {
        LivenessConfig.setEnvironment(env)
        LivenessConfig.applyEnvironment(env)
        logger.log("Environment set to $env")
    }
    /**
     * Every read as well as every write of the callback writes a log line.
     */
    override var callback: VerifySDKCallback? = null
        set(callback) {
            field = callback
            val message = "SDK callback listener has been ${if (callback != null) "set" else "cleared"}"
            logger.log(message)
        }
        get() {
            val message = "getCallback() called, callback is: ${if (field != null) "set" else "null"}"
            logger.log(message)
            return field
        }

    override fun initialize(
        sdkKey: String,
        sdkSecret: String,
        languageType: String,
        extraData: ExtraData?,
        callback: AuthCallback
    ) {
        // All feature flags, the token and the status are reset, so a repeated initialize starts
        // from NOT_INITIALIZED and verify refuses to run until the status changes again.
        LivenessConfig.nfcScanningEnabled = false
        LivenessConfig.faceMatchingEnabled = false
        LivenessConfig.activeLivenessEnabled = false
        LivenessConfig.passiveLivenessEnabled = false
        LivenessConfig.ocrEnabled = false
        LivenessConfig.mrzEnabled = false
        LivenessConfig.documentType = DocumentType.OMAN_ID
        LivenessConfig.ready = false
        LivenessConfig.lastResult = null
        LivenessConfig.token = null
        LivenessConfig.status = SDKStatus.NOT_INITIALIZED
        LivenessConfig.errorMessage = null

        // The previous auth observer is detached first; otherwise a second initialize would report
        // each login result twice.
        initObserver?.let { authViewModel.authResult.removeObserver(it) }
        removeScanObserver()
        initObserver = null
        scanObserver = null
        // Clearing the stored values keeps a later observer, which LiveData hands the current
        // value on registration, from seeing a result from an earlier session.
        authViewModel.state.value = null
        verificationViewModel.resultLiveData.value = null
        verificationViewModel.resetArtifacts()
        scanViewModel.liveNessState.reset()
        logger.debug("VerifySDKManager instance and observers have been reset.")

        logger.debug("Starting initialization with SDK Keys")

        // Success is reported to the caller before the config is applied, even when the response
        // is null. Settings are copied only when both data and sdkConfig are present, and a
        // missing nfcMaximumRetries becomes 0.
        initObserver = Observer<UiState?> { result ->
            when (result) {
                is SuccessResult<*> -> {
                    val authResponse = result.data as AuthResponse?
                    logger.log("SDK initialization successful: ${authResponse?.message}")
                    callback.initializeResponse(true, authResponse?.message)
                    if (authResponse != null) {
                        val authData = authResponse.data
                        val config = authData?.sdkConfig
                        if (authData != null && config != null) {
                            LivenessConfig.configure(
                                nfcScanningEnabled = config.isNfcScanningEnabled,
                                faceMatchingEnabled = config.isFaceMatchingEnabled,
                                activeLivenessEnabled = config.isActiveLivenessEnabled,
                                passiveLivenessEnabled = config.isPassiveLivenessEnabled,
                                ocrEnabled = config.isOcrEnabled,
                                mrzEnabled = config.isMrzEnabled,
                                showInstructions = config.showInstructions,
                                nfcSkippable = config.isNfcSkippable,
                                nfcMaximumRetries = config.nfcMaximumRetries ?: 0,
                                extraData = extraData,
                            )
                        }
                    }
                }
                is ErrorResult -> {
                    logger.log("Initialization failed: ${result.message}")
                    // Marking the status FAILED makes verify answer with the "Failed to initialize
                    // SDK" response.
                    LivenessConfig.setStatus(SDKStatus.FAILED)
                    callback.initializeResponse(false, result.message)
                }
                else -> { }
            }
        }.also { authViewModel.authResult.observeForever(it) }

        // The extra data is not sent with the login request; it is applied to the config on success.
        LivenessConfig.tokenKey = sdkKey
        val authRequest = AuthRequest(sdkKey, sdkSecret, null)
        // The login result comes back through authResult to the observer registered above.
        authViewModel.login(authRequest)

        // The language is saved and applied right after login is started, whatever its outcome.
        val languagePreferences = LanguagePreferences(appContext)
        languagePreferences.saveLanguage(languageType)
        LanguageStore.applyLanguage(appContext, languageType)
    }

    override fun verify(
        documentType: DocumentType,
        callback: (ScanDocumentResult.ScanDocumentResponse) -> Unit
    ) {
        // OTHER is rejected before the status check, with a localized message and empty data.
        if (documentType == DocumentType.OTHER) {
            val invalidDocumentMessage = "Invalid document type: ${documentType.displayName}"
            logger.log(invalidDocumentMessage)
            callback(ScanDocumentResult.ScanDocumentResponse(result = false, message = appContext.getString(R.string.invalid_document_type), data = ""))
            return
        }

        if (LivenessConfig.getStatus() == SDKStatus.INITIALIZED) {
            val message = "scanDocument called with DocumentType: ${documentType.displayName}"
            logger.log(message)
            LivenessConfig.setDocumentType(documentType)

            // The observer stays registered across retries so that it can receive the eventual
            // successful response; one left by an earlier call is detached first.
            removeScanObserver()
            scanObserver = Observer<ScanDocumentResult?> { result ->
                when (result) {
                    is ScanDocumentResult.ScanDocumentResponse -> {
                        // A refused response only sets verificationRefused on the liveness state
                        // and does not reach the caller; the callback runs only for an accepted
                        // response.
                        if (!result.result) {
                            scanViewModel.liveNessState.verificationRefused.value = true
                        } else {
                            callback(result)
                            scanViewModel.liveNessState.verificationAccepted.value = true
                        }
                    }
                    else -> { }
                }
            }.also {
                verificationViewModel.verificationResult.observeForever(it)
            }

            // FLAG_ACTIVITY_NEW_TASK is needed because appContext is not an Activity context, and
            // Android requires this flag to start an activity from such a context.
            val intent = Intent(appContext, MainScreen::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            appContext.startActivity(intent)

        } else {
            logger.log("Failed to initialize SDK")
            // This branch covers both NOT_INITIALIZED and FAILED. Unlike the invalid-type message,
            // this message is not localized.
            callback(ScanDocumentResult.ScanDocumentResponse(result = false, message = "Failed to initialize SDK", data = ""))
        }
    }

    override fun getVerificationResult(
        verificationId: String,
        callback: (ScanDocumentResult.GetScanResultResponse) -> Unit
    ) {
        // Any observer left by verify is dropped, so an earlier verify callback receives no
        // further results after this call.
        removeScanObserver()

        val message = "getScanResult called with verificationId: $verificationId"
        logger.log(message)
        // When the status is not INITIALIZED, the call only logs and the callback is never
        // invoked.
        if (LivenessConfig.getStatus() == SDKStatus.INITIALIZED) {
            // The access token is assumed to be present once the status is INITIALIZED; a null token
            // throws here.
            verificationViewModel.fetchVerificationResult(LivenessConfig.token!!,
                ScanSession.getInstance().appKey, verificationId)
            // The observer removes itself before calling back, so each call delivers at most one
            // GetScanResultResponse. Results of other types are ignored.
            scanObserver = Observer<ScanDocumentResult?> { result ->
                when (result) {
                    is ScanDocumentResult.GetScanResultResponse -> {
                        removeScanObserver()
                        callback(result)
                    }
                    else -> { }
                }
            }.also {
                verificationViewModel.resultLiveData.observeForever(it)
            }
        } else {
            logger.log("SDK not initialized")
        }
    }

    /**
     * The stored token and the session app key are sent with the verification; the non-null
     * assertion throws NullPointerException if no token has been stored.
     */
    override fun submitVerification(verification: DocumentVerification) {
        verificationViewModel.submitVerification(LivenessConfig.token!!,
            ScanSession.getInstance().appKey, verification)
    }

    /**
     * Uses the same token and app key as submitVerification, but passes the verification to the
     * view model's failedArtifactsVerification path.
     */
    override fun failedArtifactsVerification(verification: DocumentVerification) {
        verificationViewModel.failedArtifactsVerification(LivenessConfig.token!!,
            ScanSession.getInstance().appKey, verification)
    }
}
