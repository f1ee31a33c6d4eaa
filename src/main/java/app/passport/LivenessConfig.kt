package app.passport

import androidx.lifecycle.MutableLiveData
import app.callbacks.DocumentTypeSwitch
import data.NfcSkipState
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.VerifySdkEnvironment

/**
 * The SDK's global settings and state. Each feature flag is stored once; the other names the
 * callers use read and write that same field. Fields read from Java are @JvmField.
 */
object LivenessConfig {

    // NFC chip reading.
    @JvmField var nfcEnabled = false
    /**
     * All aliases share one backing field, so setting any name changes them all. For example,
     * nfcScanningEnabled = true makes needsNfc() true.
     */
    var nfcScanningEnabled: Boolean
        get() = nfcEnabled
        set(value) { nfcEnabled = value }
    fun needsNfc() = nfcEnabled

    // Active liveness (head turns, blink, smile).
    @JvmField var primaryLivenessCheck = false
    /**
     * Five properties, including frameProcessing, and four functions all use primaryLivenessCheck.
     * configure() writes it through activeLivenessEnabled.
     */
    var activeLivenessEnabled: Boolean
        get() = primaryLivenessCheck
        set(value) { primaryLivenessCheck = value }
    var activeLiveness: Boolean
        get() = primaryLivenessCheck
        set(value) { primaryLivenessCheck = value }
    var activeEnabled: Boolean
        get() = primaryLivenessCheck
        set(value) { primaryLivenessCheck = value }
    var frameProcessing: Boolean
        get() = primaryLivenessCheck
        set(value) { primaryLivenessCheck = value }
    var activeLivenessRequired: Boolean
        get() = primaryLivenessCheck
        set(value) { primaryLivenessCheck = value }
    fun isActiveLivenessEnabled() = primaryLivenessCheck
    fun isActiveLivenessRequired() = primaryLivenessCheck
    fun needsActiveLiveness() = primaryLivenessCheck
    /** The camera restarts after the passive capture only when the active checks still follow. */
    fun shouldRestartCamera() = primaryLivenessCheck

    // Passive liveness.
    @JvmField var secondaryLivenessCheck = false
    /**
     * These four properties and two functions use secondaryLivenessCheck, which configure() writes
     * through passiveLivenessEnabled.
     */
    var passiveLivenessEnabled: Boolean
        get() = secondaryLivenessCheck
        set(value) { secondaryLivenessCheck = value }
    var passiveLiveness: Boolean
        get() = secondaryLivenessCheck
        set(value) { secondaryLivenessCheck = value }
    var passiveEnabled: Boolean
        get() = secondaryLivenessCheck
        set(value) { secondaryLivenessCheck = value }
    var passiveLivenessRequired: Boolean
        get() = secondaryLivenessCheck
        set(value) { secondaryLivenessCheck = value }
    fun isPassiveLivenessEnabled() = secondaryLivenessCheck
    fun needsPassiveLiveness() = secondaryLivenessCheck

    // Face matching: the liveness step as a whole.
    @JvmField var livenessEnabled = false
    /**
     * faceMatchingEnabled is the login's name for livenessEnabled.
     */
    var faceMatchingEnabled: Boolean
        get() = livenessEnabled
        set(value) { livenessEnabled = value }
    fun needsLiveness() = livenessEnabled

    // OCR of the document.
    var ocrEnabled = false
    /**
     * cameraXEnabled and needsFrontSide() both use ocrEnabled.
     */
    var cameraXEnabled: Boolean
        get() = ocrEnabled
        set(value) { ocrEnabled = value }
    fun needsFrontSide() = ocrEnabled

    // MRZ reading.
    var mrzEnabled = false
    /**
     * cameraXAlt and needsOcrFace() both use mrzEnabled.
     */
    var cameraXAlt: Boolean
        get() = mrzEnabled
        set(value) { mrzEnabled = value }
    fun needsOcrFace() = mrzEnabled

    var showInstructions = false
    var nfcSkippable = false
    /** Null until login; read as SessionValues.maxRetries. */
    var nfcMaximumRetries: Int? = null
    var extraData: ExtraData? = null

    /** Whether NFC was skipped in this session (kept by data.NfcSkipState). */
    fun isNfcSkipped(): Boolean? = NfcSkipState.instance.isNfcSkipped
    /**
     * Setting null stores false, because only true counts as skipped.
     */
    var nfcDone: Boolean?
        get() = NfcSkipState.instance.isNfcSkipped
        set(value) { NfcSkipState.instance.isNfcSkipped = value == true }

    // The access token from login, sent as "Bearer <token>" (first argument of every backend call).
    var token: String? = null
    var accessToken: String?
        get() = token
        set(value) { token = value }

    // The app key: the SDK key the host passes to initialize() (second argument of every
    // backend call).
    var tokenKey: String = ""

    @JvmField var tag: String? = null
    var key: String? = null
    var ready = false
    var lastResult: Any? = null
    var errorMessage: String? = null

    /**
     * The JVM accessors are renamed so that the explicit getStatus() and setStatus() below do not
     * clash with them.
     */
    @get:JvmName("statusValue") @set:JvmName("statusValue")
    var status: SDKStatus = SDKStatus.NOT_INITIALIZED
    fun getStatus(): SDKStatus = status
    fun setStatus(value: SDKStatus) { status = value }

    /** The document case number (DocumentTypeSwitch, 1..7) of the selected document. */
    val scanModeLiveData = MutableLiveData<Int>()

    /**
     * Only the setter is renamed, since it would clash with setDocumentType(); documentType() does
     * not clash with the getter.
     */
    @set:JvmName("documentTypeValue")
    var documentType: DocumentType = DocumentType.OMAN_ID
        set(value) {
            field = value
            // The case number is looked up by the enum's ordinal. postValue delivers it on the
            // main thread later, and only the latest of quick successive changes reaches
            // observers.
            scanModeLiveData.postValue(DocumentTypeSwitch.`$SwitchMap$rentabex$verify$sdk$model$DocumentType`[value.ordinal])
        }
    fun documentType(): DocumentType = documentType
    fun setDocumentType(value: DocumentType) { documentType = value }

    // Base URL of each environment; set by the host app, none built in.
    private val baseUrls = mutableMapOf<VerifySdkEnvironment, String>()
    var environment: VerifySdkEnvironment = VerifySdkEnvironment.Release
        private set
    /**
     * This stays empty until a URL is stored for the current environment.
     */
    var LIVENESS_BASE_URL: String = ""

    /**
     * A URL stored for the current environment applies at once; the others wait for
     * applyEnvironment.
     */
    fun setBaseUrl(env: VerifySdkEnvironment, url: String) {
        baseUrls[env] = url
        if (env == environment) LIVENESS_BASE_URL = url
    }

    fun setEnvironment(env: VerifySdkEnvironment) {
        applyEnvironment(env)
    }

    fun applyEnvironment(env: VerifySdkEnvironment) {
        environment = env
        // An environment with no stored URL leaves the base URL empty.
        LIVENESS_BASE_URL = baseUrls[env] ?: ""
    }

    /** Stores the login's feature flags; the SDK is then initialized. */
    fun configure(
        nfcScanningEnabled: Boolean,
        faceMatchingEnabled: Boolean,
        activeLivenessEnabled: Boolean,
        passiveLivenessEnabled: Boolean,
        ocrEnabled: Boolean,
        mrzEnabled: Boolean,
        showInstructions: Boolean,
        nfcSkippable: Boolean,
        nfcMaximumRetries: Int,
        extraData: ExtraData?
    ) {
        // The flags are written through the alias properties, which land in the single fields
        // above.
        this.nfcScanningEnabled = nfcScanningEnabled
        this.faceMatchingEnabled = faceMatchingEnabled
        this.activeLivenessEnabled = activeLivenessEnabled
        this.passiveLivenessEnabled = passiveLivenessEnabled
        this.ocrEnabled = ocrEnabled
        this.mrzEnabled = mrzEnabled
        this.showInstructions = showInstructions
        this.nfcSkippable = nfcSkippable
        this.nfcMaximumRetries = nfcMaximumRetries
        this.extraData = extraData
        // These are set last, after every flag is stored.
        ready = true
        status = SDKStatus.INITIALIZED
    }
}
