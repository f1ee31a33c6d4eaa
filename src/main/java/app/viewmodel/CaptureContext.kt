/*
 * Runs a document scan as a ViewModel that shares its state through the ScanViewModel flags and
 * the ScanSession config. selectDocument resets that state and stores the document type, and
 * camera frames then enter through saveCroppedImage. A frame is read by ML Kit only while no other
 * read is in flight, and its text goes to submitScannedText, which picks the parser from
 * selectedDoc and parseLines. startScan uploads the images held in ScanSession.appConfig and runs
 * face detection on the portrait. An observer is attached to the result LiveData of
 * scanDocumentViewModel at construction and is detached in onCleared.
 */
package app.viewmodel

import android.app.Application
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.core.DocumentTextParser
import app.core.IdCardMrzParser
import app.core.MrzParser
import app.core.MrzScanHandler
import app.passport.ArtifactType
import app.passport.LivenessConfig
import app.passport.ScanSession
import app.util.IdCardFaceDetector
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdkNew.R
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class CaptureContext(
    val cameraXLiveData: ScanViewModel,
    private val textRecognizer: TextRecognizer,
    private val app: Application,
    private val idCardParser: IdCardMrzParser,
    private val uaeIdCardParser: MrzParser,
    private val ksaIdCardParser: DocumentTextParser,
    private val passportScanHandler: MrzScanHandler,
    private val scanDocumentViewModel: ScanDocumentViewModel
) : ViewModel() {

    companion object {
        /**
         * The document type is matched case-insensitively against localized strings. For the UAE,
         * KSA and generic ID parsers, parseLines false sends the whole raw text to a detection
         * call, and any other value sends the split lines or text to the parsing call. Only
         * trailing empty lines are dropped: "A\nB\n\n" becomes ["A","B"], while an empty line
         * between two lines is kept.
         */
        fun submitScannedText(handler: CaptureContext, rawText: String) {
            try {
                val linesList = rawText.split("\n")

                val linesArray: Array<String> = linesList.dropLastWhile { it.isEmpty() }.toTypedArray()

                when {

                    // The passport branch ignores both rawText and parseLines. A null selectedDoc
                    // throws here, and the catch below handles it.
                    handler.cameraXLiveData.selectedDoc.value!!.equals(handler.app.getString(R.string.e_passport), ignoreCase = true) -> handler.passportScanHandler.publishScanResult()

                    handler.cameraXLiveData.selectedDoc.value!!.equals(handler.app.getString(R.string.uae_id), ignoreCase = true) -> {
                        if (handler.cameraXLiveData.parseLines.value == false) handler.uaeIdCardParser.checkUaeIdentity(rawText)
                        else handler.uaeIdCardParser.parseMrzLines(linesArray)
                    }

                    handler.cameraXLiveData.selectedDoc.value!!.equals(handler.app.getString(R.string.ksa_id), ignoreCase = true) -> {
                        if (handler.cameraXLiveData.parseLines.value == false) handler.ksaIdCardParser.handleNonMatchingText(rawText)
                        else handler.ksaIdCardParser.parseDocumentText(rawText)
                    }

                    // A null parseLines does not equal false, so it falls through to parseMrzText.
                    handler.cameraXLiveData.parseLines.value == false -> handler.idCardParser.detectDocumentType(rawText)
                    else -> handler.idCardParser.parseMrzText(linesArray)
                }
            } catch (exception: Exception) {
                // Clearing isProcessing on any failure lets saveCroppedImage accept the next
                // frame.
                exception.printStackTrace()
                handler.cameraXLiveData.isProcessing.value = false
            }
        }

        /**
         * This only runs from the listener added in getCameraProvider, so the future has already
         * completed and get() does not block. It also means cameraProvider is non-null here. Only
         * InterruptedException is caught.
         */
        fun onCameraProviderReady(handler: CaptureContext, future: ListenableFuture<ProcessCameraProvider>) {
            try {
                handler.cameraProvider!!.value = future.get()
            } catch (error: InterruptedException) {
                error.printStackTrace()
            }
        }

        /**
         * The exception is dropped. The only effect is to reopen the frame gate.
         */
        fun onRecognitionFailure(handler: CaptureContext, e: Exception) {
            handler.cameraXLiveData.isProcessing.value = false
        }

        /**
         * scanComplete is set only if isProcessing is already false when the task completes.
         */
        fun onRecognitionComplete(handler: CaptureContext, task: Task<*>) {
            if (handler.cameraXLiveData.isProcessing.value == false) handler.cameraXLiveData.scanComplete.value = true
        }

        fun <T> callFunction(function: (T) -> Unit, argument: T) {
            function.invoke(argument)
        }

        /**
         * A new formatter is built on each call, so no SimpleDateFormat instance is shared across
         * threads. The output uses the default locale, for example "2000-01-31 13:05:09".
         */
        fun currentTimestamp(): String {
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return formatter.format(Date())
        }

        var counter = 0

        fun currentTime(): String = currentTimestamp()
    }

    // The names the scanner, the helpers and BitmapCaptureHandler (Java) use for these.
    @JvmField val context: Application = app
    @JvmField val state: ScanViewModel = cameraXLiveData
    val scanViewModel get() = cameraXLiveData
    val statusHolder get() = cameraXLiveData
    fun scanState() = cameraXLiveData
    val textBlockSink get() = passportScanHandler
    /**
     * Reading this property starts the provider lookup the first time it is accessed.
     */
    val cameraStatus get() = getCameraProvider()

    /**
     * Stays null until the first getCameraProvider call. After that it holds the LiveData that the
     * provider future fills.
     */
    private var cameraProvider: MutableLiveData<ProcessCameraProvider>? = null
    /**
     * One instance is kept so that onCleared can remove the same observer that observeForever
     * registered. A forever observer is not removed by any lifecycle.
     */
    private val fileKeyObserver = ResultObserver(
        onResultChanged = FileKeyHandler
    )

    /**
     * Registration happens at construction, so results are observed before any scan starts.
     */
    init { observeScanResults() }

    /**
     * Stores the selected document type (e.g. e_passport, uae_id or ksa_id)
     * and sets the matching scan prompts
     */
    fun selectDocument(selectedDoc: String, resources: Resources) {
        // Resetting first means the flags and the ScanSession image bytes and MRZ fields from an
        // earlier document are cleared before the new type is stored.
        resetState()
        cameraXLiveData.selectedDoc.setValue(selectedDoc)

        // Every value other than e_passport, including uae_id and ksa_id, gets the ID prompts.
        if (selectedDoc.equals(resources.getString(R.string.e_passport), ignoreCase = true)) {
            cameraXLiveData.statusText.value = resources.getString(R.string.scan_passport_top_text)
            cameraXLiveData.bottomText.value = resources.getString(R.string.scan_passport_bottom)
        } else {
            cameraXLiveData.statusText.value = resources.getString(R.string.scan_id_top_text)
            cameraXLiveData.bottomText.value = resources.getString(R.string.scan_id_bottom)
        }
    }

    /**
     * Ml text recognition library that captures text
     * can be passport or national ids
     */
    fun recognizeText(bitmap: Bitmap?) {
        // A null bitmap throws here. Rotation 0 is passed, so the bitmap is read as it is
        // currently oriented.
        val image = InputImage.fromBitmap(bitmap!!, 0)
        val processor = textRecognizer.process(image)
        val action = TextResultHandler(this)

        // Success goes to a TextResultHandler bound to this instance. Failure reopens the frame
        // gate. The completion listener runs in both cases.
        processor
            .addOnSuccessListener { text -> callFunction(action, text) }
            .addOnFailureListener { e -> onRecognitionFailure(this, e) }
            .addOnCompleteListener { task -> onRecognitionComplete(this, task) }
    }

    /**
     * isProcessing is cleared after routing whatever the parser did, because submitScannedText
     * clears it only when an exception is thrown.
     */
    fun processText(text: String) {
        submitScannedText(this, text)
        // Lets the next frame be read.
        cameraXLiveData.isProcessing.value = false
    }

    /**
     * Reads the text of a cropped frame (called on the analysis thread). Frames that arrive while
     * one is being read, or after the read finished, are skipped.
     */
    fun saveCroppedImage(bitmap: Bitmap) = ContextCompat.getMainExecutor(app).execute {
        // The check and the set both run on the main executor, so two frames can never pass the
        // gate together. A null isProcessing counts as idle, and a null barCodeCard value counts
        // as allowed.
        if (cameraXLiveData.isProcessing.value != true && cameraXLiveData.barCodeCard().value != false) {
            cameraXLiveData.isProcessing.value = true
            recognizeText(bitmap)
        }
    }

    fun startScan(activity: CameraXLiveActivity) {
        cameraXLiveData.scanStarted.setValue(true)

        // The selected document type is copied into the shared session config as cardSerial, and
        // the branch below tests that value.
        ScanSession.appConfig.cardSerial = cameraXLiveData.selectedDoc.value

        var image = ScanSession.appConfig.thumbnail
        var resultImage = BitmapFactory.decodeByteArray(image, 0, image?.size ?: 0)

        if (ScanSession.appConfig.cardSerial.equals(app.getResources().getString(R.string.e_passport), ignoreCase = true)) {
            // For a passport, the thumbnail is uploaded as the front side on the calling thread.
            // If decoding yields null, nothing is uploaded.
            resultImage?.let { uploadImage(it, ArtifactType.FRONTSIDE_IMAGE) }
        } else {
            image = ScanSession.appConfig.faceImageBytes
            resultImage = BitmapFactory.decodeByteArray(image, 0, image?.size ?: 0)
            // For other documents, the decoded face bytes, possibly null, go to BacksideUploadJob
            // on the IO dispatcher. This job uses a fresh scope, so onCleared does not cancel it.
            CoroutineScope(Dispatchers.IO).launch(block = BacksideUploadJob(this@CaptureContext, resultImage))
        }

       // Face detection runs only when a portrait is stored. Its callback chain is bound to this
       // instance and the given activity.
       ScanSession.appConfig.portrait?.let {
           val bitmapHandler = BitmapCaptureHandler(this@CaptureContext, activity)
           val callback = FaceDetectionHandler(bitmapHandler)
           IdCardFaceDetector.detectFace(it, callback)
       }
    }

    /**
     * The provider lookup starts only once, and later calls return the same LiveData. The listener
     * runs on the main executor because onCameraProviderReady sets the value with setValue.
     */
    fun getCameraProvider(): MutableLiveData<ProcessCameraProvider> {
        if (cameraProvider == null) {
            cameraProvider = MutableLiveData()
            val provider = ProcessCameraProvider.getInstance(app)
            provider.addListener({
                onCameraProviderReady(this, provider)
            }, ContextCompat.getMainExecutor(app))
        }
        return cameraProvider!!
    }

    override fun onCleared() {
        super.onCleared()
        // resetState runs before cameraXLiveData.release(), while the flags can still be written.
        resetState()
        cameraXLiveData.release()
        scanDocumentViewModel.resultLiveData.removeObserver(fileKeyObserver)
    }

    private fun observeScanResults() {
        scanDocumentViewModel.resultLiveData.observeForever(fileKeyObserver)
    }

    fun uploadImage(bitmap: Bitmap?, artifactType: ArtifactType) {
        // A null bitmap throws here. If compression returns null, no part is built and no upload
        // happens.
        val compressed = ScanSession.appConfig.compressImageToFile(bitmap!!, app)
        var imagePart: MultipartBody.Part? = null
        compressed?.let {
            val requestFile = it.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            // The form field is named "file", and the part carries the compressed file's own name.
            imagePart = MultipartBody.Part.createFormData("file", it.name, requestFile)
        }

        imagePart?.let {
            // Throws if LivenessConfig.token is unset.
            scanDocumentViewModel.uploadArtifact(
                LivenessConfig.token!!,
                LivenessConfig.tokenKey, it, artifactType.fieldName
            )
        }
    }

    /**
     * This alias and saveArtifact both just call uploadImage.
     */
    fun uploadArtifact(bitmap: Bitmap?, artifactType: ArtifactType) = uploadImage(bitmap, artifactType)
    fun saveArtifact(bitmap: Bitmap?, artifactType: ArtifactType) = uploadImage(bitmap, artifactType)

    /**
     * Resets all the reactive states of the scan
     */
    fun resetState() {
        // isCameraPreview and showGuide are set to true, and every other flag is set to false.
        // This is the state that selectDocument expects before a new scan.
        cameraXLiveData.isProcessing.value = false
        cameraXLiveData.parseLines.value = false
        cameraXLiveData.isVerifying.value = false
        cameraXLiveData.isCameraPreview.value = true
        cameraXLiveData.showGuide.value = true
        cameraXLiveData.showProgress.value = false
        cameraXLiveData.isRetrying.value = false
        cameraXLiveData.hasError.value = false
        cameraXLiveData.isUploading.value = false
        cameraXLiveData.isSubmitted.value = false
        cameraXLiveData.scanComplete.value = false
        cameraXLiveData.scanStarted.value = false
        cameraXLiveData.isCameraReady.value = false
        cameraXLiveData.isFinished.value = false
        // The shared session config is cleared as well: image bytes, the MRZ document number and
        // dates, and the side/face flags.
        ScanSession.appConfig.let {
            it.thumbnail = null
             it.faceImageBytes = null
             it.mrzDocumentNumber  = null
             it.mrzBirthDate = null
             it.mrzExpiryDate = null
            it.hasBackside = false
            it.hasFrontside = false
            it.hasFace = false
        }
    }

}
