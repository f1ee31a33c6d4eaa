/*
 * Tracks which verification artifacts a scan must upload, uploads them through the repository, and
 * submits the document verification once all are in. The required set is rebuilt from ScanSession
 * and LivenessConfig at construction, before each submit and on reset. Each successful upload
 * stores its fileKey in the session and adds its type to the uploaded set. Both sets live in the
 * companion object, so every instance shares them, and code here locks on each set while changing
 * it. Network calls run on the injected dispatcher, while liveResult is always written from the
 * main dispatcher.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.VerificationRepository
import app.passport.ArtifactType
import app.passport.ErrorResult
import app.passport.LivenessConfig
import app.passport.Logger2
import app.passport.LoggerFactory
import app.passport.ScanResult
import app.passport.ScanSession
import app.passport.SuccessResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Collections
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdk.model.VerifySDKExitStep
import okhttp3.MultipartBody

class ScanDocumentViewModel(
    internal val scanDocumentRepository: VerificationRepository,
    private val context: Application,
    private val dispatcher: CoroutineDispatcher
) : ViewModel() {

    companion object {
        /**
         * Artifact type strings whose upload succeeded; being in the companion, the set is shared
         * by all instances and survives view model recreation until resetArtifacts clears it.
         */
        private val uploadedArtifacts = Collections.synchronizedSet(mutableSetOf<String>())
        /**
         * Keys that must all appear in uploadedArtifacts before submitting; rebuilt by
         * updateRequiredArtifacts, and left empty when a session flag ends the rebuild early.
         */
        private val requiredArtifacts = Collections.synchronizedSet(mutableSetOf<String>())
    }

    /**
     * The last part passed for each of five artifact types, set in uploadArtifact and nulled by
     * resetArtifacts.
     */
    private var frontSideImagePart: MultipartBody.Part? = null
    private var backSideImagePart: MultipartBody.Part? = null
    private var ocrFaceImagePart: MultipartBody.Part? = null
    private var passiveLivenessImagePart: MultipartBody.Part? = null
    private var activeLivenessImagePart: MultipartBody.Part? = null

    internal val logger: Logger2 = LoggerFactory.create("ScanDocumentViewModel")

    val application: Application get() = context

    /**
     * Receives every upload and submission outcome, SuccessResult or ErrorResult alike, which is
     * why it is typed Any.
     */
    val liveResult = MutableLiveData<Any>()

    /** Results of getVerificationResult (GetScanResultResponse); null once reset. */
    val resultLiveData = MutableLiveData<ScanDocumentResult>()

    /** The outcome of each submission, observed by verify() and the NFC screen. */
    val verificationResult = MutableLiveData<ScanDocumentResult.ScanDocumentResponse>()

    /**
     * Set true just before the verification request; uploadArtifact reads it when deciding whether
     * to log that everything is uploaded.
     */
    internal var isSubmitting = false
    private val maxRetries = 10
    private val retryDelayMs = 1500L

    /**
     * Builds the required set at construction so the first finished upload can already be checked
     * against it.
     */
    init {
        updateRequiredArtifacts()
    }

    /**
     * Clears and rebuilds the required set under its lock. Session flags are tested in order
     * (backside, PAC, active auth), and the first true one returns with the set empty, which also
     * skips the final log. Otherwise, when front side or OCR face is needed, front side and OCR
     * face are required, plus back side unless the type is international passport; for example, an
     * ID card needing the front side yields three keys.
     */
    private fun updateRequiredArtifacts() {
        synchronized(requiredArtifacts) {
            requiredArtifacts.clear()
            val session = ScanSession.getInstance()

            when {
                session.hasBackside() -> {
                    logger.log("OCR scan failed, no artifacts required")
                    return
                }
                session.isPacDone() -> {
                    logger.log("passiveLiveness failed, no artifacts required")
                    return
                }
                session.isActiveAuthDone() -> {
                    logger.log("activeLiveness failed, no artifacts required")
                    return
                }
                else -> {
                    if (LivenessConfig.needsFrontSide() || LivenessConfig.needsOcrFace()) {
                        requiredArtifacts.add(ArtifactType.FRONTSIDE_IMAGE.key())
                        if (LivenessConfig.documentType() != DocumentType.INTERNATIONAL_PASSPORT) {
                            requiredArtifacts.add(ArtifactType.BACKSIDE_IMAGE.key())
                        }
                        requiredArtifacts.add(ArtifactType.OCR_FACE_IMAGE.key())
                    }
                    // The != true test treats any answer other than true as not skipped, and NFC
                    // stops being required once the session has a front side.
                    if (LivenessConfig.needsNfc() && LivenessConfig.isNfcSkipped() != true && !session.hasFrontside()) {
                        requiredArtifacts.add(ArtifactType.NFC_IMAGE.key())
                    }
                    // Liveness images are required only while the session has no face; active and
                    // passive are checked separately, so both can be required.
                    if (!session.hasFace() && LivenessConfig.needsLiveness()) {
                        if (LivenessConfig.needsActiveLiveness()) requiredArtifacts.add(ArtifactType.ACTIVE_LIVENESS_IMAGE.key())
                        if (LivenessConfig.needsPassiveLiveness()) requiredArtifacts.add(ArtifactType.PASSIVE_LIVENESS_IMAGE.key())
                    }
                }
            }
        }

        logger.log("Required artifacts updated: $requiredArtifacts")
    }

    /**
     * Stores the part by type, then uploads on the injected dispatcher. On success, the fileKey is
     * first cached in the session off the main thread; the main-thread block then adds the type to
     * the uploaded set and posts the result. A success whose data or fileKey is null throws at the
     * !! before anything is recorded.
     */
    fun uploadArtifact(token: String, appKey: String, filePart: MultipartBody.Part, artifactType: String) {
        // Only these five exact strings are kept locally; any other type is still uploaded and
        // tracked, just not stored here.
        when (artifactType) {
            "frontSideImage" -> frontSideImagePart = filePart
            "backSideImage" -> backSideImagePart = filePart
            "ocrFaceImage" -> ocrFaceImagePart = filePart
            "activeLivenessImage" -> activeLivenessImagePart = filePart
            "passiveLiveNessImage" -> passiveLivenessImagePart = filePart
        }

        viewModelScope.launch(dispatcher) {
            val result = scanDocumentRepository.uploadArtifact(token, appKey, filePart, artifactType)

            if (result is SuccessResult<*>) {
                val fileKey = (result.data as UploadFileResponse).data!!.fileKey!!
                val session = ScanSession.getInstance()
                session.addArtifact(fileKey, artifactType)
                logger.log("Cached fileKey for $artifactType: $fileKey")
            }

            // The session write above finishes before this block, so the session already holds the
            // key when observers see the result.
            withContext(Dispatchers.Main) {
                when (result) {
                    is SuccessResult<*> -> {
                        val fileKey = (result.data as UploadFileResponse).data!!.fileKey!!
                        synchronized(uploadedArtifacts) {
                            uploadedArtifacts.add(artifactType)
                            logger.log("$artifactType uploaded successfully, fileKey: $fileKey")
                        }

                        liveResult.value = result
                        logger.log("Checking upload success - Required: ${requiredArtifacts.size}, Uploaded: ${uploadedArtifacts.size}, isSubmitting: $isSubmitting")

                        synchronized(uploadedArtifacts) {
                            // Full coverage here only logs the state; sending still needs a call
                            // to submitVerification, and an empty required set never counts as
                            // complete.
                            if (requiredArtifacts.isNotEmpty() &&
                                uploadedArtifacts.containsAll(requiredArtifacts) &&
                                !isSubmitting
                            ) {
                                logger.log("All required artifacts uploaded, triggering submission")
                                logCurrentState()
                            }
                        }
                    }

                    is ErrorResult -> {
                        // Both branches post the error; an invalid bearer token is posted without
                        // logging, and any other error is logged with its exception message first.
                        when (result.error) {
                            is ScanResult.InvalidBearerToken -> liveResult.value = result
                            else -> {
                                logger.log("Error uploading $artifactType: ${result.exception.message}")
                                liveResult.value = result
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Clears the uploaded set and the session artifacts, then rebuilds the required set from the
     * current flags, all before returning. The stored parts and the ResetArtifactsCoroutine step
     * run later in a coroutine launched on main, so they may still be pending when the final log
     * runs.
     */
    fun resetArtifacts() {
        synchronized(uploadedArtifacts) {
            uploadedArtifacts.clear()
            logger.log("Cleared uploaded artifacts")
        }
        val session = ScanSession.getInstance()
        session.clearArtifacts()

        updateRequiredArtifacts()

        viewModelScope.launch(Dispatchers.Main) {
            frontSideImagePart = null
            backSideImagePart = null
            ocrFaceImagePart = null
            activeLivenessImagePart = null
            passiveLivenessImagePart = null
            ResetArtifactsCoroutine(this@ScanDocumentViewModel).reset()
        }

        logger.log("Artifacts reset. Required: $requiredArtifacts, Uploaded: $uploadedArtifacts")
    }

    /** NfcActivity's name for uploading the chip face: the same upload as [uploadArtifact]. */
    fun submitVerification(token: String, appKey: String, filePart: MultipartBody.Part, artifactType: String) =
        uploadArtifact(token, appKey, filePart, artifactType)

    /**
     * Runs on the injected dispatcher. An empty required set also fails, so a session that already
     * has a backside can never submit here; instead it gets an UnexpectedSdkError.
     */
    fun submitVerification(token: String, appKey: String, verification: DocumentVerification) {
        viewModelScope.launch(dispatcher) {
            // The required set follows the flags in force now (login sets them after initialize
            // reset them).
            updateRequiredArtifacts()
            // The verification is sent only when everything required is uploaded; otherwise the
            // failure is reported.
            if (requiredArtifacts.isEmpty() || !uploadedArtifacts.containsAll(requiredArtifacts)) {
                withContext(Dispatchers.Main) {
                    liveResult.value = ErrorResult(
                        Exception("Not all required artifacts uploaded"),
                        error = ScanResult.UnexpectedSdkError
                    )
                    // liveResult is read back on main right after being set, so the cast gets the
                    // ErrorResult just built.
                    UnexpectedErrorResultUpdate(this@ScanDocumentViewModel, liveResult.value as ErrorResult)(this)
                }
                logger.log("Submit verification failed: Not all required artifacts uploaded")
            } else {
                // Set before the request, so uploads finishing meanwhile no longer log that
                // submission is ready.
                isSubmitting = true
                submitVerificationSuspend(token, appKey, verification)
            }
        }
    }

    /** Sends the verification with status 2 and an error code per missing artifact. */
    fun failedArtifactsVerification(token: String, appKey: String, verification: DocumentVerification) {
        viewModelScope.launch(dispatcher) {
            FailedArtifactsVerificationJob(token, appKey, verification, this@ScanDocumentViewModel).submit()
        }
    }

    /** Looks a verification up by id; the answer arrives on [resultLiveData]. */
    fun fetchVerificationResult(token: String, appKey: String, verificationId: String) {
        // Clears the previous answer (on the caller's main thread), so an observer attached now
        // does not get it.
        resultLiveData.value = null
        viewModelScope.launch(dispatcher) {
            FetchVerificationResultJob(this@ScanDocumentViewModel, token, appKey, verificationId).fetch()
        }
    }

    private fun logCurrentState() {
        logger.log("Current state - Required: $requiredArtifacts, Uploaded: $uploadedArtifacts")
    }

    /**
     * Sends the verification and routes the outcome. A success with a verification id fires the
     * exit callback, posts the result and resets artifacts 100 ms later. An ErrorResult is only
     * posted. Any exception thrown in the block becomes an UnexpectedSdkError posted on main.
     */
    internal suspend fun submitVerificationSuspend(
        token: String,
        appKey: String,
        verification: DocumentVerification
    ) {
        try {
            val result = scanDocumentRepository.verifyDocument(token, appKey, verification)

            when (result) {
                is SuccessResult<*> -> {
                    val verificationResponse = (result as SuccessResult<out VerificationResponse>).data
                    val verificationId = verificationResponse?.data?.verificationId

                    // A success without a verification id is reported as a failed submission, with
                    // no exit callback and no reset.
                    if (verificationId == null) {
                       withContext(Dispatchers.Main) {
                            liveResult.value = result
                            SubmitFailUpdate(this@ScanDocumentViewModel, result)(this)
                        }
                        return
                    }

                    // Called on the injected dispatcher before the result is posted on main; the
                    // ?. skips it when no callback is set.
                    VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.Completed)
                        logger.log("SubmitVerification successful for $verificationId: ${verificationResponse!!.message}")

                        withContext(Dispatchers.Main) {
                            liveResult.value = result
                            SubmitSuccessUpdate(this@ScanDocumentViewModel, result, verificationId)(this)
                        }
                        // resetArtifacts then runs from this background coroutine, so its
                        // lock-guarded clearing of the sets and session happens off main.
                        delay(100)
                        resetArtifacts()
                }

                is ErrorResult -> {
                    withContext(Dispatchers.Main) {
                        liveResult.value = result
                        UnexpectedErrorResultUpdate(this@ScanDocumentViewModel, result)(this)
                    }
                }

                else -> {}
            }
        } catch (e: Exception) {
            logger.log("SubmitVerification failed with exception: ${e.message}")
            withContext(Dispatchers.Main) {
                liveResult.value = ErrorResult(e, error = ScanResult.UnexpectedSdkError)
                ExceptionUpdate(this@ScanDocumentViewModel, e)(this)
            }
        }
    }
}
