/*
 * Drives the end of a document verification: it watches scan results from ScanDocumentViewModel,
 * decides after the NFC step whether a liveness step is needed, uploads captured images as
 * artifacts, and assembles the final DocumentVerification. setSkipNfc either sets livenessNeeded
 * for the liveness screen or calls markSkipNfc right away, and the liveness hooks call markSkipNfc
 * once that screen ends. startVerification reads the session config from ScanSession and the flags
 * in LivenessConfig, builds the scan, NFC, liveness, barcode and artifact sections, and passes the
 * result to a VerificationCallback. The result observer is registered at construction and removed
 * in onCleared.
 */
package app.viewmodel

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.ViewModel
import app.core.MetaDataCollector
import app.core.ScanDataReader
import app.passport.ArtifactType
import app.passport.ChipReadState
import app.passport.LivenessConfig
import app.passport.ListenerRegistry
import app.passport.ScanSession
import app.passport.SendDeviceInfoCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.Barcode
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.Liveness
import rentabex.verify.sdk.model.MainData
import rentabex.verify.sdk.model.MetaDataModel
import rentabex.verify.sdk.model.NFC
import rentabex.verify.sdk.model.Scan
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class ScanViewModel2(
    private val skipNfcLiveNessLiveData: VerificationUiState,
    private val skipLiveNessRepository: ScanDataReader,
    private val context: Application,
    private val scanDocumentViewModel: ScanDocumentViewModel
) : ViewModel() {

    /**
     * Kept in a field so that onCleared removes the same observer instance that observeScanResults
     * registered.
     */
    private val resultObserver = FunctionObserver(ScanResultHandler(this))

    init {
        // Scan results are observed from construction on, before any caller uses this view model.
        observeScanResults()
    }

    /** The liveness screen's UI state: the VerificationUiState this view model was built with. */
    val liveNessState: VerificationUiState get() = skipNfcLiveNessLiveData

    // The liveness screen's hooks. Once its step is done, or its validation failed, the flow goes
    // on as after a skipped NFC: markSkipNfc's cancelled flag starts the submission (VerificationStarter).
    val stepManager get() = this
    val navigator get() = this
    val validationHandler get() = this
    val errorHandler get() = this
    /**
     * Clearing livenessNeeded here means a later startVerification reports an empty Liveness
     * section, because it fills liveness only while that flag is true.
     */
    fun completeStep() { skipNfcLiveNessLiveData.livenessNeeded.value = false }
    fun next() = skipLiveNessRepository.markSkipNfc()
    fun onValidationComplete() = skipLiveNessRepository.markSkipNfc()
    fun onValidationError() = skipLiveNessRepository.markSkipNfc()

    /**
     * Called after the NFC step. With skip true, the flow ends at once if the session already
     * holds an image. Otherwise it goes to the liveness screen when livenessEnabled or
     * activeEnabled is set, or calls markSkipNfc directly. With skip false, only faceCaptured is
     * cleared.
     */
    fun setSkipNfc(skip: Boolean) {
        skipNfcLiveNessLiveData.faceCaptured.value = skip

        if (skip) {
            skipNfcLiveNessLiveData.nfcEnabled.value = true
            if (ScanSession.getAppConfig().hasAnyImage()){
                skipLiveNessRepository.markSkipNfc()
            } else {
                if (LivenessConfig.livenessEnabled || LivenessConfig.activeEnabled) skipNfcLiveNessLiveData.livenessNeeded.value = true
                else skipLiveNessRepository.markSkipNfc()
            }


        } else skipNfcLiveNessLiveData.faceCaptured.value = false
    }

    fun uploadArtifact(bitmap: Bitmap?, artifactType: ArtifactType) {
        // The bitmap must not be null here or this throws, which is why BacksideUploadJob checks
        // it first. If compression yields no file, nothing is uploaded and no error is raised.
        val imageFile = ScanSession.compressImageToFile(bitmap!!, context)
        val imagePart = imageFile?.let {
            val requestFile = it.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            // The image goes in a multipart part named "file", with the compressed file's own name
            // as its filename.
            MultipartBody.Part.createFormData("file", it.name, requestFile)
        }
        // Throws if token is null, so a token must be set before any upload.
        imagePart?.let { scanDocumentViewModel.uploadArtifact(LivenessConfig.token!!, LivenessConfig.tokenKey, it, artifactType.value) }
    }

    override fun onCleared() {
        super.onCleared()
        // Resets the shared UI state so a later flow starts fresh, then drops the observer that
        // observeForever would otherwise keep registered.
        skipNfcLiveNessLiveData.reset()
        scanDocumentViewModel.resultLiveData.removeObserver(resultObserver)
    }

    fun observeScanResults() {
        // observeForever is not bound to a lifecycle; onCleared removes the observer.
        scanDocumentViewModel.resultLiveData.observeForever(resultObserver)
    }

    /**
     * Builds the verification result and delivers it to listener. The work runs in a new IO scope
     * rather than viewModelScope, so clearing this view model does not cancel it.
     */
    fun startVerification(latitude: Double, longitude: Double, listener: VerificationCallback) {
        var isCompleted = true
        // Read once before launching, so the whole result uses the mode that was in effect when
        // verification started.
        val scanMode = LivenessConfig.scanModeLiveData.value
        // The coroutine sends the device info and then hands the collected metadata to the callback below
        CoroutineScope(Dispatchers.IO).launch(
            block = SendDeviceInfoCoroutine(
                ScanSession.getAppConfig(),
                MetaDataCollector(latitude, longitude, skipLiveNessRepository) { metaData: MetaDataModel ->

                    val appConfig = ScanSession.getAppConfig()
                    val idIsVerified = ScanSession.getAppConfig().isVerified
                    val livenessNeeded = skipNfcLiveNessLiveData.livenessNeeded.value

                    // When the ID is verified and the mode is not 4, createScan gets an empty
                    // list. Otherwise the mode picks which session fields feed createScan.
                    val scan = when {
                        // With neither OCR nor MRZ enabled, the scan section stays empty.
                        !LivenessConfig.ocrEnabled && !LivenessConfig.mrzEnabled -> Scan()
                        !(LivenessConfig.ocrEnabled || LivenessConfig.mrzEnabled || idIsVerified) -> Scan()
                        idIsVerified && (scanMode != 4) -> ScanDataReader.createScan(emptyList())
                        else -> {
                            when (scanMode) {
                                // Modes 1, 3, 5 and 7 use the first MRZ line, surname and given
                                // names. Mode 2 leaves out given names, and mode 4 uses these
                                // fields only after an NFC read. Null fields are skipped, and if
                                // all are null, ifEmpty turns the list into null so Scan() is
                                // used. For example, mode 2 with only surname set passes a
                                // one-item list. A null or unknown mode also ends in Scan().
                                1 -> listOfNotNull(
                                    ScanSession.getAppConfig().firstMrzLine,
                                    ScanSession.getAppConfig().surname,
                                    ScanSession.getAppConfig().givenNames
                                ).ifEmpty { null }

                                2 -> listOfNotNull(
                                    ScanSession.getAppConfig().firstMrzLine,
                                    ScanSession.getAppConfig().surname
                                ).ifEmpty { null }

                                3, 5, 7 -> listOfNotNull(
                                    ScanSession.getAppConfig().firstMrzLine,
                                    ScanSession.getAppConfig().surname,
                                    ScanSession.getAppConfig().givenNames
                                ).ifEmpty { null }

                                4 -> if (ScanSession.getAppConfig().nfcRead) listOfNotNull(
                                    ScanSession.getAppConfig().firstMrzLine,
                                    ScanSession.getAppConfig().surname,
                                    ScanSession.getAppConfig().givenNames
                                ).ifEmpty { null } else null

                                else -> null
                            }?.let { ScanDataReader.createScan(it) } ?: Scan()
                        }
                    }

                    val nfc = when {
                        // A chip not read yet or disabled NFC always gives an empty NFC
                        // section, whatever the mode.
                        ChipReadState.getInstance().enabled || !LivenessConfig.nfcEnabled -> NFC()
                        // Mode 1 takes the NFC data from the repository and falls back to an empty
                        // NFC when it returns none.
                        scanMode == 1 -> skipLiveNessRepository.readNfcData() ?: NFC()
                        // Mode 2 builds NFC from the listener's fields. A null in any field
                        // asserted with !!, or an empty address or birthplace list, throws, and
                        // the catch turns that into an empty NFC. Optional fields default to an
                        // empty string, and only the first permanent address and place of birth
                        // entries are used.
                        scanMode == 2 -> try {
                            NFC(
                                passDocNumber = ListenerRegistry.listener.fields.number!!,
                                passportGender = ListenerRegistry.listener.fields.gender!!,
                                passportIssuingCountry = ListenerRegistry.listener.fields.issuingCountry!!,
                                passportDocType = ListenerRegistry.listener.documentType.displayName,
                                dateOfBirth = ListenerRegistry.listener.fields.dateOfBirth!!,
                                passportDocExpiryDate = ListenerRegistry.listener.fields.expiryDate!!,
                                passportAddress = ListenerRegistry.listener.details.permanentAddress?.get(
                                    0
                                ) ?: "",
                                passportPhoneNumber = ListenerRegistry.listener.details.telephone ?: "",
                                passportPersonalNumber = ListenerRegistry.listener.fields.name ?: "",
                                passportIssuingAuthority = ListenerRegistry.listener.texts.issuingAuthority!!,
                                issueDate = ListenerRegistry.listener.texts.dateOfIssue!!,
                                passportPlaceOfBirth = ListenerRegistry.listener.details.placeOfBirth?.get(0)
                                    ?: "",
                                passportNameOfHolder = ListenerRegistry.listener.details.nameOfHolder ?: "",
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                            NFC()
                        }


                        else -> NFC()
                    }

                    // The first flag follows active liveness and the second follows passive
                    // liveness. retry carries the session's retry count whenever active is on, and
                    // is "0" for passive alone.
                    val liveness = when {
                        !LivenessConfig.livenessEnabled && !LivenessConfig.activeEnabled -> Liveness()

                        // Liveness is reported only while the livenessNeeded flag set in setSkipNfc is
                        // true.
                        livenessNeeded == true -> when {
                            LivenessConfig.passiveEnabled && LivenessConfig.activeEnabled -> Liveness(
                                true,
                                true,
                                retry = ScanSession.getAppConfig().retryCount.toString()
                            )

                            LivenessConfig.passiveEnabled -> Liveness(false, true, retry = "0")

                            LivenessConfig.activeEnabled -> Liveness(
                                true,
                                false,
                                retry = ScanSession.getAppConfig().retryCount.toString()
                            )

                            else -> Liveness()
                        }

                        else -> Liveness()
                    }

                    // The barcode section always carries both MRZ lines as they are stored in the
                    // session, whatever the mode.
                    val barcode =
                        Barcode(
                            ScanSession.getAppConfig().mrzLine1,
                            ScanSession.getAppConfig().mrzLine2
                        )

                    val mainData = MainData(scan, nfc, liveness, barcode)

                    // Each artifact is the value stored in the session's artifact map for its
                    // type, or an empty string when none was stored.
                    val artifacts = Artifacts(
                        backSideImage = ScanSession.getAppConfig().artifacts[ArtifactType.BACKSIDE_IMAGE] ?: "",
                        frontSideImage = ScanSession.getAppConfig().artifacts[ArtifactType.FRONTSIDE_IMAGE] ?: "",
                        ocrFaceImage = ScanSession.getAppConfig().artifacts[ArtifactType.OCR_FACE_IMAGE] ?: "",
                        nfcFaceImage = ScanSession.getAppConfig().artifacts[ArtifactType.NFC_IMAGE] ?: "",
                        activeLivenessImage = ScanSession.getAppConfig().artifacts[ArtifactType.ACTIVE_LIVENESS_IMAGE] ?: "",
                        passiveLiveNessImage = ScanSession.getAppConfig().artifacts[ArtifactType.PASSIVE_LIVENESS_IMAGE] ?: "",
                    )


                    val failed = appConfig.hasAnyImage()

                    // Only the first max-retries flag in this order is recorded. With OCR and NFC
                    // both at their limit, errorType is just "OCR_MAX_RETRIES". GENERAL_ERROR is
                    // added only when no such flag is set and hasAnyImage is true.
                    val errors = ArrayList<String>()
                    if (appConfig.ocrMaxRetriesReached) {
                        errors.add("OCR_MAX_RETRIES")
                    } else if (appConfig.nfcMaxRetriesReached) {
                        errors.add("NFC_MAX_RETRIES")
                    } else if (appConfig.passiveLivenessMaxRetriesReached) {
                        errors.add("PASSIVE_LIVENESS_MAX_RETRIES")
                    } else if (appConfig.activeLivenessMaxRetriesReached) {
                        errors.add("ACTIVE_LIVENESS_MAX_RETRIES")
                    }
                    if (errors.isEmpty() && failed) {
                        errors.add("GENERAL_ERROR")
                    }
                    val errorType = errors.joinToString(",")

                    // Status 1 means completion with no retry limit reached. Otherwise status is 2
                    // and statusNote carries errorType, while status 1 leaves statusNote null.
                    val processType = if (!appConfig.ocrMaxRetriesReached && !appConfig.nfcMaxRetriesReached &&
                        !appConfig.activeLivenessMaxRetriesReached && !appConfig.passiveLivenessMaxRetriesReached &&
                        isCompleted
                    ) 1 else 2

                    listener.onResult(
                        DocumentVerification(
                            metaDataModel = metaData,
                            type = scanMode,
                            data = mainData,
                            artifacts = artifacts,
                            status = processType,
                            statusNote = if (processType == 2) errorType else null
                        )
                    )

                }
            )
        )
    }
}
