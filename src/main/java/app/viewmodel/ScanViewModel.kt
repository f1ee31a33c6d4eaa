package app.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The LiveData of the document scan screen, shared by CaptureContext, CameraXLiveScanner and the
 * MRZ parsers. The parsers name one value in several ways; each alias below is the same field.
 */
class ScanViewModel {
    // --- selected document (the localised name passed as the doc_key extra) ---
    val selectedDoc = MutableLiveData<String>()
    /**
     * Each alias returns the same MutableLiveData object, so a write through any name reaches
     * every observer.
     */
    val documentType get() = selectedDoc
    val documentTypeName get() = selectedDoc
    @JvmField val documentKey = selectedDoc

    // --- prompts ---
    val statusText = MutableLiveData<String>()
    val status get() = statusText
    val bottomText = MutableLiveData<String>()
    val glareText = MutableLiveData<String?>()
    val qrData = MutableLiveData<String>()

    // --- CaptureContext state ---
    /** True once the front text matched: frames then go to line parsing instead of detection. */
    val parseLines = MutableLiveData(false)
    /**
     * scanActive, cameraActive and isUaeIdentityLiveData all are parseLines.
     */
    val scanActive get() = parseLines
    val cameraActive get() = parseLines
    val isUaeIdentityLiveData get() = parseLines
    val isProcessing = MutableLiveData(false)
    val scanComplete = MutableLiveData(false)
    val scanStarted = MutableLiveData(false)
    val isVerifying = MutableLiveData(false)
    val isCameraPreview = MutableLiveData(true)
    val showGuide = MutableLiveData(true)
    val showProgress = MutableLiveData(false)
    val isRetrying = MutableLiveData(false)
    val hasError = MutableLiveData(false)
    val isUploading = MutableLiveData(false)
    val isSubmitted = MutableLiveData(false)
    val isCameraReady = MutableLiveData(false)
    val isFinished = MutableLiveData(false)
    @JvmField val nfcSkipped = MutableLiveData(false)

    // --- values read from the MRZ: document number, birth date, expiry (yyMMdd) ---
    val documentNumber = MutableLiveData<String?>()
    /**
     * nameText, nameValue and idNumberLiveData all hold documentNumber.
     */
    val nameText get() = documentNumber
    val nameValue get() = documentNumber
    val idNumberLiveData get() = documentNumber
    val dateOfBirth = MutableLiveData<String?>()
    /**
     * addressText, addressValue and birthDateLiveData all hold dateOfBirth.
     */
    val addressText get() = dateOfBirth
    val addressValue get() = dateOfBirth
    val birthDateLiveData get() = dateOfBirth
    val dateOfExpiry = MutableLiveData<String?>()
    /**
     * numberText, numberValue and expiryDateLiveData all hold dateOfExpiry.
     */
    val numberText get() = dateOfExpiry
    val numberValue get() = dateOfExpiry
    val expiryDateLiveData get() = dateOfExpiry
    val optionalData = MutableLiveData<String?>()

    // --- which MRZ line is still to be read (ID cards: line 1, line 2, name line) ---
    val readLine1 = MutableLiveData<Boolean>()
    val idLine1 get() = readLine1
    val line1Pending get() = readLine1
    val needsDocumentNumber get() = readLine1
    val readLine2 = MutableLiveData<Boolean>()
    val idLine2 get() = readLine2
    val line2Pending get() = readLine2
    val needsDates get() = readLine2
    /** The name line is looked for first, so it starts pending. */
    val readLine3 = MutableLiveData(true)
    val idLine3 get() = readLine3
    val line3Pending get() = readLine3
    val needsName get() = readLine3
    /**
     * These setters write by line. setDateOfExpiryReady sets readLine1, setSexReady sets readLine2
     * and setDocNumberReady sets readLine3.
     */
    fun setDateOfExpiryReady(value: Boolean) { readLine1.value = value }
    fun setSexReady(value: Boolean) { readLine2.value = value }
    fun setDocNumberReady(value: Boolean) { readLine3.value = value }
    fun setDocumentNumber(value: String?) { documentNumber.value = value }
    fun setDateOfBirth(value: String?) { dateOfBirth.value = value }
    fun setDateOfExpiry(value: String?) { dateOfExpiry.value = value }

    // --- detection and result ---
    val verifyEnabled = MutableLiveData<Boolean>()
    val scanFlag get() = verifyEnabled
    /** The front side was recognised (a capture of it is due); the same as frontSideScanned. */
    val documentDetected = MutableLiveData<Boolean>()
    val frontSideScanned get() = documentDetected
    val isFrontSide get() = documentDetected
    val captureFront = MutableLiveData<Boolean>()
    val mrzValidLiveData = MutableLiveData<Boolean>()
    val scanCompleteLiveData get() = mrzValidLiveData
    val hasMrzLiveData = MutableLiveData<Boolean>()
    val isIncompleteLiveData = MutableLiveData<Boolean>()
    val scanResult = MutableLiveData<Boolean>()
    val scanSuccess get() = scanResult
    /** All lines were read: the picture of this side is taken (CapturePhotoLambda). */
    val navigate = MutableLiveData<Boolean>()
    val showResultLiveData get() = navigate
    val showResult get() = navigate
    val isCaptureEnabled get() = navigate
    val nameReady = MutableLiveData<Boolean>()
    val dobReady = MutableLiveData<Boolean>()
    fun setNameReady(value: Boolean) { nameReady.value = value }
    fun setDobReady(value: Boolean) { dobReady.value = value }
    /**
     * Both are set in one call, so the next frame already goes to line parsing.
     */
    fun onFrontMatched() { documentDetected.value = true; parseLines.value = true }
    /**
     * Clearing isReady, which barCodeCard exposes, ends frame analysis.
     */
    fun onScanFinished() { isScanning.value = false; isReady.value = false }
    fun onNameRecognized() { hasMrzLiveData.value = true }
    fun onComplete() { navigate.value = true }

    // --- camera screen ---
    val isScanning = MutableLiveData(true)
    val scanning get() = isScanning
    val isProgressVisible = MutableLiveData(false)
    val isHintVisible = MutableLiveData(false)
    val isAnimating = MutableLiveData(false)
    val isLoadingVisible = MutableLiveData(false)
    val isGuideVisible = MutableLiveData(false)
    val isGlareActive = MutableLiveData(false)
    val isFrontHintVisible = MutableLiveData(false)
    val isBackHintVisible = MutableLiveData(false)
    val isCaptureDone = MutableLiveData(false)
    /** The capture animation's overlay is shown (hidden while the back side is read). */
    val isCaptureVisible = MutableLiveData(true)
    val isCropped = MutableLiveData(false)
    /** Frames are still read; the final capture (showCaptureSuccess) clears it, an ID card's front capture does not. */
    val isReady = MutableLiveData(true)
    /** The card was turned over: the back side is being scanned. */
    val isSecondSide = MutableLiveData(false)
    val backSideScanned get() = isSecondSide
    val isScanActive = MutableLiveData(false)
    val isQrDetected = MutableLiveData(false)
    val isQrProcessed = MutableLiveData(false)
    val showScanFrame = MutableLiveData(true)
    val showFlipAnimation = MutableLiveData(false)
    val showError = MutableLiveData(false)
    val showRetry = MutableLiveData(false)
    val showCameraPreview = MutableLiveData(true)
    val showInstructions = MutableLiveData(false)
    val scanError = MutableLiveData<String?>()
    val captureError = MutableLiveData<String?>()
    val validationError = MutableLiveData<String?>()

    /** The card's code is a QR code read after the front (set for KSA QR cards). */
    val qrCardLive = MutableLiveData(false)
    /** Unverified sessions glare-check and read frames while scanning; a finished read stops analysis. */
    fun barCodeCard(): LiveData<Boolean> = isReady
    fun qrCard(): LiveData<Boolean> = qrCardLive
    /**
     * This is the same LiveData as qrCard().
     */
    fun getLiveStatus(): LiveData<Boolean> = qrCardLive

    /**
     * Only the glare flag is reset. Texts and read values stay until release().
     */
    fun clearSession() { isGlareActive.value = false }
    fun setHint(value: String) { glareText.value = value }
    fun setStatus(value: String) { statusText.value = value }
    fun setFrontHintVisible(value: Boolean) { isFrontHintVisible.value = value }
    fun setBackHintVisible(value: Boolean) { isBackHintVisible.value = value }
    fun setGuideVisible(value: Boolean) { isGuideVisible.value = value }
    fun setCaptureVisible(value: Boolean) { isCaptureVisible.value = value }
    /** After the flip the back side is scanned. */
    fun refreshState() { isSecondSide.value = true }

    /** Clears the values read, for the next scan. */
    fun release() {
        // glareText is cleared too, so an old hint does not carry over.
        listOf(documentNumber, dateOfBirth, dateOfExpiry, optionalData, glareText).forEach { it.value = null }
        // null rather than false restores the state at construction.
        listOf(readLine1, readLine2).forEach { it.value = null }
        listOf(documentDetected, navigate).forEach { it.value = false }
        // true matches construction, because the name line is looked for first.
        readLine3.value = true
        // The next scan begins on the front. parseLines, isReady and isScanning are left as they
        // are.
        isSecondSide.value = false
    }
}
