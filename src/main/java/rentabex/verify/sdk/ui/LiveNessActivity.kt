/*
 * Runs a camera-based liveness check. Once the camera permission is held, init picks passive mode,
 * active mode or cancellation, and setupCamera binds a front-camera preview plus a frame analyzer.
 * Each analyzed frame is converted to NV21 on the camera executor and handed to a single-threaded
 * detection dispatcher. processFrame sends frames either to the passive frame counter or, from the
 * tenth frame on, to ML Kit face detection. Active mode walks actionResults in a fixed order
 * through checkAllActionsDone, and a final still capture ends the flow. Shared flags
 * (recordingStarted, isCapturing, isProcessing) and the scan-fail overlay's visibility decide
 * which frames get processed, and every UI change is posted to the main thread.
 */
package rentabex.verify.sdk.ui

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.addCallback
import androidx.annotation.OptIn
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.google.common.util.concurrent.ListenableFuture
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetector
import com.google.mlkit.vision.face.FaceDetectorOptions
import app.callbacks.FaceDetectionListener
import app.callbacks.LayoutChangeListener
import app.callbacks.LiveNessBackPressedCallback
import app.callbacks.LiveNessSuccessAnimationListener
import app.callbacks.LivenessAction
import app.callbacks.LivenessFrameTask
import app.callbacks.LivenessImageCaptureCallback
import app.callbacks.KoinScopeResolver
import app.callbacks.PassiveLivenessCaptureCallback
import app.passport.LivenessConfig
import app.passport.ScanSession
import app.util.DensityHelper
import app.util.LivenessController
import app.face.DetectionResult
import app.face.FaceDetector2
import databinding.ActivityMainBinding
import databinding.DialogBackBinding
import rentabex.verify.sdkNew.R
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import java.nio.ReadOnlyBufferException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.LazyThreadSafetyMode
import kotlin.experimental.inv

/**
 * Holds all liveness state in mutable fields that the camera executor, the detection dispatcher
 * and the main thread all touch. The companion object's private helpers take the activity as a
 * parameter and reach into those fields directly.
 */
class LiveNessActivity : BaseActivity() {
    /**
     * Resolved on first access under a lock. It is handed to the layout controller, and
     * showBackDialog uses it to turn design sizes into pixels.
     */
    private val density: DensityHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinScopeResolver(this))
    lateinit var binding: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Before Android M, permissions are granted at install, so init runs at once. Otherwise
        // init waits for onRequestPermissionsResult, and every lateinit set in init stays unset
        // while the permission dialog is open.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(REQUIRED_PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(REQUIRED_PERMISSIONS, 1)
        } else {
            init()
        }
    }

    /**
     * The request code is not checked, because only one camera permission is requested and its
     * result alone decides between starting and cancelling. An empty result array, which the
     * system returns when the request is interrupted, is handled as a denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            init()
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    // Engine & managers
    var engine: FaceDetector2? = null

    /**
     * True only when both models loaded in onResume. While it is false, analyzeFrame closes every
     * frame without running detection.
     */
    private var engineReady = false
    var cameraProvider: ProcessCameraProvider? = null
    private var cameraSelector: CameraSelector? = null
    private lateinit var cameraExecutor: ExecutorService
    private lateinit var faceDetector: FaceDetector
    /**
     * While true, analyzeFrame closes new frames instead of launching another detection task, so
     * frames are dropped rather than queued behind the one in progress.
     */
    var isProcessing = false
    // minimum camera output size
    val frameWidth = 640
    val frameHeight = 480

    private lateinit var liveNessLayout: LivenessController

    /**
     * With maxRetries at 3, the user can retry twice. On the third click retryCount reaches 3, so
     * the session flags are set and the activity closes.
     */
    private val maxRetries = 3
    private var retryCount = 0

    /**
     * A single dedicated thread, so the detection tasks launched by analyzeFrame run one at a
     * time. It is closed in onDestroy.
     */
    val detectionDispatcher: ExecutorCoroutineDispatcher = newSingleThreadContext("detection")
    var timeoutMillis = 10000L
    // orientation code of the 640x480 front frame for the engine: 7, transverse (mirrored portrait)
    val frameOrientation = 7
    val faceScoreThreshold = 0.915f
    // countdown started; frame-to-cover scales (x, y)
    var countdownStarted = false
    var coverScaleX = 0f
    var coverScaleY = 0f

    /**
     * reportLivenessScore reads it, so it must hold a detection result before that call. Otherwise
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var result: DetectionResult
    /**
     * Once true, analyzeFrame stops launching detection tasks. It is set by captureFaceImage and
     * by the passive-only completion path.
     */
    private var isCapturing = false
    var coverWidth: Int=0
    var coverHeight: Int=0
    /**
     * Latest frame stored by analyzeFrame. Frames stay open while the scan-fail overlay is
     * visible, and onRetryClick closes this one.
     */
    private  lateinit var imageProxy: ImageProxy

    /**
     * Set by the start button. Until then, analyzeFrame closes frames at once, and resetActionUi
     * and updateScanStatus do nothing.
     */
    var recordingStarted = false
    var actionInProgress = false
    var lastAngleY = 0f
    var lastAngleZ = 0f

    /**
     * NONE in passive mode and once every action is done. FACE_CHECK starts the active sequence.
     */
    var currentAction = LivenessAction.NONE
    /**
     * Insertion order matches the order checkAllActionsDone walks. A missing entry (null) is
     * handled the same as false.
     */
    val actionResults = mutableMapOf(
        LivenessAction.FACE_CHECK to false,
        LivenessAction.TURN_HEAD_LEFT to false,
        LivenessAction.TURN_HEAD_RIGHT to false,
        LivenessAction.BLINK to false,
        LivenessAction.SMILE to false
    )

    override fun onResume() {
        // Any engine from an earlier resume is released before a new one is built, so every resume
        // reloads the models from assets.
        engine?.release()
        val detector = FaceDetector2(assets)
        engine = detector
        // Load detection models; the liveness model is only loaded once the face model loaded
        val loadFaceRet = detector.faceDetectors.loadModel(detector.assetManager)
        // The && short-circuits, so a non-zero code from either load leaves engineReady false and
        // shows the toast below.
        engineReady = (loadFaceRet == 0 && detector.livenessDetector.loadModel(detector.assetManager) == 0)
        if (!engineReady) {
            Toast.makeText(this, "Engine init failed.", Toast.LENGTH_LONG).show()
        }
        super.onResume()
    }

    var countDownTimer: CountDownTimer? = null

    override fun onDestroy() {
        try {
            engine?.release()
            cameraProvider?.unbindAll()

            countDownTimer?.cancel()
            detectionDispatcher.close()
            // cameraExecutor is lateinit and is only set by setupCamera, so it is unset when
            // permission was denied. Accessing it then throws; as the last step, that failure only
            // reaches the log in the catch.
            cameraExecutor.shutdown()
        } catch (e: Exception) {
            logger.log("Error in onDestroy" + e)
        }
        super.onDestroy()
    }

    /**
     * Runs only once the camera permission is held. The ML Kit detector and the layout controller
     * are created before setupCamera because the analyzer and callbacks registered there use them.
     */
    private fun init(){
        onBackPressedDispatcher.addCallback(
            this, onBackPressed = LiveNessBackPressedCallback(this)
        )

        // Classification mode lets ML Kit report eye-open and smiling probabilities for each face,
        // alongside the landmarks.
        val options = FaceDetectorOptions.Builder()
            .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
            .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL) // Enable landmarks
            .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL) // Enable classification
            .build()

        faceDetector = FaceDetection.getClient(options)

        liveNessLayout = LivenessController(this, binding, this.storage, this.density)
        liveNessLayout.setupLayout()


        setupCamera()

        binding.layoutHeader.backButton.setOnClickListener { v -> onBackClick(this, v) }
        binding.lytStartRecording.setOnClickListener { v -> onStartRecordingClick(this, v) }


        // Passive mode wins when both modes are enabled: it starts at NONE with the frame counter,
        // and handlePassiveLiveness switches to FACE_CHECK later if active liveness is also
        // required. With neither mode enabled, the activity cancels at once.
        if (LivenessConfig.passiveLivenessEnabled) {
            currentAction = LivenessAction.NONE
            binding.txtTakeSelfie.text = getString(R.string.face_scanning)
            faceCheckDone = false
        } else if (LivenessConfig.activeLivenessEnabled) {
            currentAction = LivenessAction.FACE_CHECK
            showAction(currentAction)
        } else {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * CameraX binding must happen on the main thread, so the capture is posted there even when
     * this is called from detection code.
     */
    fun postCaptureFaceImage() {
        runOnUiThread {
            captureFaceImage(this)
        }
    }

    /**
     * Shows the fail overlay. While it is visible, frames are left open, and the retry button
     * closes the frame held in imageProxy.
     */
    fun showRetryOverlay() {
        binding.lyoutScanFail.visibility = View.VISIBLE
        binding.btnRescanningDocuments.setOnClickListener { onRetryClick(it) }
    }

    private var frameCount = 0
    private var faceCheckDone = false

    /**
     * Counts incoming frames. Only the frame seen when frameCount is exactly 10 (the eleventh,
     * counting from 0) triggers the passive still capture, so later frames never repeat it.
     */
    fun handlePassiveLiveness(imageProxy: ImageProxy) {
        logger.log("handlePassiveLiveness: imageCount = $frameCount")
        if (frameCount == 10) {
            logger.log("Passive liveness scan complete")
            requestPassiveCapture()

            // Passive-only mode sets isCapturing to stop new detection tasks, shows the success UI
            // and reports the score. Otherwise the switch to active liveness happens only once,
            // guarded by faceCheckDone.
            if (!LivenessConfig.isActiveLivenessRequired()) {
                logger.log("Passive-only liveness - completing process")
                isCapturing = true
                runOnUiThread { showRecordingUi(this) }
               reportLivenessScore()
            } else if (!faceCheckDone) {
                faceCheckDone = true
                currentAction = LivenessAction.FACE_CHECK
                // frameCount is reset to 0 here and incremented to 1 below. processFrame then only
                // closes frames until the counter is back at 10, so nine frames pass before ML Kit
                // sees one.
                frameCount = 0
                showAction(currentAction)
            }
        }

        // Frames are left open while the fail overlay is visible; onRetryClick closes the one held
        // in imageProxy.
        if (binding.lyoutScanFail.visibility != View.VISIBLE){
            imageProxy.close()
        }

        frameCount++
    }

    /**
     * takePassiveLivenessImage unbinds preview and analysis, so no new frames arrive until the
     * camera is bound again.
     */
    fun requestPassiveCapture() {
        runOnUiThread {
            takePassiveLivenessImage(this)
        }
    }

    /**
     * Until the passive phase is done (faceCheckDone false with passive mode enabled), each frame
     * goes to handlePassiveLiveness. After that, frames with frameCount of 10 or more go to ML
     * Kit, and earlier ones are only closed. The opt-in annotation permits reading
     * imageProxy.image.
     */
    @OptIn(ExperimentalGetImage::class)
    fun processFrame(imageProxy: ImageProxy) {
        if (!faceCheckDone && LivenessConfig.passiveLivenessEnabled) {
            handlePassiveLiveness(imageProxy)
            return
        } else if (frameCount >= 10) {
            // If image is null, the frame is closed and the early return skips the frameCount
            // increment.
            val mediaImage = imageProxy.image

            if (mediaImage == null) {
                imageProxy.close()
                return
            }
            // Passing the frame's rotationDegrees lets ML Kit treat the image as upright before
            // detecting.
            val inputImage =
                InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

            // Detection is asynchronous, so this method returns while ML Kit works. The complete
            // listener closes the proxy after either success or failure, and failures are
            // otherwise ignored.
            faceDetector
                .process(inputImage)
                .addOnSuccessListener(FaceDetectionListener(this))
                .addOnFailureListener { }
                .addOnCompleteListener {
                    if (binding.lyoutScanFail.visibility != View.VISIBLE) {
                        imageProxy.close()
                    }
                }
        } else {
            if (binding.lyoutScanFail.visibility != View.VISIBLE) {
                imageProxy.close()
            }
        }
        frameCount++
    }

     /**
      * Picks the first unfinished action in the fixed order face check, left, right, blink, smile.
      * For example, with FACE_CHECK and TURN_HEAD_LEFT true and the rest false, currentAction
      * becomes TURN_HEAD_RIGHT. When all five are true, it starts the final capture, reports the
      * score, and NONE hides the animation.
      */
     fun checkAllActionsDone() {
        // Move on to the first action that is not done yet
        currentAction = when {
            actionResults[LivenessAction.FACE_CHECK] != true -> LivenessAction.FACE_CHECK
            actionResults[LivenessAction.TURN_HEAD_LEFT] != true -> LivenessAction.TURN_HEAD_LEFT
            actionResults[LivenessAction.TURN_HEAD_RIGHT] != true -> LivenessAction.TURN_HEAD_RIGHT
            actionResults[LivenessAction.BLINK] != true -> LivenessAction.BLINK
            actionResults[LivenessAction.SMILE] != true -> LivenessAction.SMILE
            else -> {
                postCaptureFaceImage()
                reportLivenessScore()
                LivenessAction.NONE
            }
        }
        showAction(currentAction)
    }
    /**
     * updateActionUi touches views, so it runs on the UI thread whichever thread calls showAction.
     */
    private fun showAction(action: LivenessAction) {
        runOnUiThread {
            updateActionUi(this, action) 
        }
    }

     /**
      * Scales confidence to a percentage for the log (0.93 logs 93.0) and copies retryCount into
      * the session config.
      */
     fun reportLivenessScore() {
         val percent = result.confidence * 100
         logger.log("Liveness score: $percent")
         ScanSession.appConfig.retryCount = retryCount
    }

    /**
     * Tests each corner of the face box against the ellipse inscribed in coverView.rect using
     * (dx/rx)² + (dy/ry)²; a sum above 1 means outside. Example: rect 0,0,200,300 gives centre
     * (100,150), rx 100 and ry 150. Corner (180,40) then gives 0.64 + 0.538 = 1.18, so the face is
     * outside. Face coordinates are used as given, with no scaling here.
     */
    fun isFaceOutsideOval(
        face: DetectionResult
    ): Boolean {
        val faceRect = RectF(face.left.toFloat(), face.top.toFloat(), face.right.toFloat(), face.bottom.toFloat())

        val ovalRects = RectF(
            binding.coverView.rect.left,
            binding.coverView.rect.top,
            binding.coverView.rect.right,
            binding.coverView.rect.bottom
        )
        val ovalCenterX = ovalRects.centerX()
        val ovalCenterY = ovalRects.centerY()
        val radiusX = ovalRects.width() / 2
        val radiusY = ovalRects.height() / 2

        val corners = listOf(
            PointF(faceRect.left, faceRect.top),
            PointF(faceRect.right, faceRect.top),
            PointF(faceRect.left, faceRect.bottom),
            PointF(faceRect.right, faceRect.bottom)
        )

        // The first corner outside the ellipse posts resetActionUi and returns. updateScanStatus
        // is posted only when all four corners are inside, so the whole face box must fit within
        // the oval.
        for (corner in corners) {
            val dx = corner.x - ovalCenterX
            val dy = corner.y - ovalCenterY
            val cornerDist = (dx * dx) / (radiusX * radiusX) + (dy * dy) / (radiusY * radiusY)

            if (cornerDist > 1.0f) {
                runOnUiThread { resetActionUi(this@LiveNessActivity) }
                return true // outside
            }
        }
        runOnUiThread { updateScanStatus(this) }

        return false // inside
    }



    //-------------------------camera ---------------------------------------//
    private fun setupCamera() {
        // Before its first layout the cover view has no size, so reading its width and height is
        // left to a layout change listener; otherwise they are read now.
        if (!binding.coverView.isLaidOut || binding.coverView.isLayoutRequested) {
            val listener = LayoutChangeListener(this)
            binding.coverView.addOnLayoutChangeListener(listener)
        } else {
            coverWidth = binding.coverView.width
            coverHeight = binding.coverView.height
        }
        // The analyzer runs on this executor, which keeps analyzeFrame and its NV21 conversion off
        // the main thread. Each call to setupCamera creates a new one.
        cameraExecutor = Executors.newSingleThreadExecutor()
        val manager = getSystemService(CAMERA_SERVICE) as CameraManager
        val frontCameraId = liveNessLayout.findFrontCameraId()
        val selectedSize = liveNessLayout.getSuitableSize(manager, frontCameraId, frameWidth, frameHeight)

        val previewUseCase = Preview.Builder().build()
        previewUseCase.setSurfaceProvider(binding.preview.surfaceProvider)

        val analysisUseCase = ImageAnalysis.Builder()
            .build()
        // No backpressure strategy is set, so ImageAnalysis keeps only the latest frame. A frame
        // that is never closed therefore stops new frames from being delivered.
        analysisUseCase.setAnalyzer(cameraExecutor) { imageProxy: ImageProxy ->
            analyzeFrame(this, imageProxy)
        }
        cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
            .build()
        // The provider arrives as a future. Binding waits for its listener on the main executor,
        // where bindToLifecycle must run.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            Runnable { bindCameraUseCases(this, cameraProviderFuture, previewUseCase, analysisUseCase) },
            ContextCompat.getMainExecutor(this)
        )

    }

    /**
     * Runs the full setupCamera again: a new executor, new use cases, and a fresh bind that first
     * unbinds whatever is bound.
     */
    fun restartCamera() {
        setupCamera()
    }

    //---------------------retry logic------------------------------//
    private fun onRetryClick(view: View) {
        // Counted before the limit test, so with maxRetries at 3 the third click closes the
        // activity.
        retryCount++
        if (retryCount >= maxRetries) {
            // too many retries: set the session flags and close the activity
            when{
                // The flags follow the enabled modes: active only, passive only, or both. With
                // neither mode enabled, no flag is set.
                LivenessConfig.activeLivenessEnabled && !LivenessConfig.passiveLivenessEnabled -> ScanSession.appConfig.activeLivenessMaxRetriesReached = true
                !LivenessConfig.activeLivenessEnabled && LivenessConfig.passiveLivenessEnabled -> ScanSession.appConfig.passiveLivenessMaxRetriesReached = true
                LivenessConfig.activeLivenessEnabled && LivenessConfig.passiveLivenessEnabled -> {
                    ScanSession.appConfig.passiveLivenessMaxRetriesReached = true
                    ScanSession.appConfig.activeLivenessMaxRetriesReached = true
                }
            }
            // The counter and overlay are reset before finishing. INVISIBLE is not GONE, so
            // analyzeFrame still closes any late frames without converting them.
            retryCount=0
            binding.lyoutScanFail.visibility = View.INVISIBLE
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        binding.cardStartDesc.visibility = View.GONE
        binding.lyoutScanFail.visibility = View.GONE
        // Closing the frame held since the overlay appeared lets the analyzer deliver frames
        // again. start() is skipped when countDownTimer is null.
        imageProxy.close()
        countDownTimer?.start()
    }

//----------------for back handling-------------------//

    fun showBackDialog() {
        // Builds the leave dialog in code. Margins, card width, radius and text sizes all come
        // from density, so they scale with the screen.
        val dialog = Dialog(this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = DialogBackBinding.inflate(dialog.layoutInflater)
        dialog.setContentView(binding.root)
        val layoutParamsHeader =
            binding.dialogHeader.layoutParams as LinearLayout.LayoutParams
        val margin16 = density.marginPx(16)
        layoutParamsHeader.setMargins(density.marginPx(16), density.marginPx(16), margin16, 0)
        binding.dialogHeader.layoutParams = layoutParamsHeader

        // Set card width
        val cardLayoutParams = binding.cardConfirmation.layoutParams
        cardLayoutParams.width = density.widthPx(280)
        binding.cardConfirmation.layoutParams = cardLayoutParams

        // Set card corner radius
        binding.cardConfirmation.setRadius(density.radiusPx(14))

        binding.dialogHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.textSizePx(18))
        binding.dialogSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.textSizePx(14))
        binding.btnNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.textSizePx(16))
        binding.btnYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.textSizePx(16))
        // Set subtitle margin
        val subtitleLayoutParams =
            binding.dialogSubtitle.layoutParams as LinearLayout.LayoutParams
        subtitleLayoutParams.setMargins(margin16, margin16, margin16, margin16)
        binding.dialogSubtitle.layoutParams = subtitleLayoutParams

        // Set spacing
        val spacing = density.marginPx(12)
        val noParams = binding.btnNo.layoutParams as LinearLayout.LayoutParams
        noParams.setMargins(0, spacing, 0, spacing)
        binding.btnNo.layoutParams = noParams

        val yesParams = binding.btnYes.layoutParams as LinearLayout.LayoutParams
        yesParams.setMargins(density.marginPx(24), spacing, density.marginPx(16), spacing)
        binding.btnYes.layoutParams = yesParams

        binding.dialogHeader.typeface = ResourcesCompat.getFont(this.applicationContext, R.font.pingmedium)
        binding.dialogSubtitle.typeface = ResourcesCompat.getFont(this.applicationContext, R.font.regular)
        binding.dialogHeader.text = getString(R.string.liveness_back_dialog_header)
        binding.dialogSubtitle.text = getString(R.string.liveness_back_dialog_title)
        binding.btnNo.text = getString(R.string.liveness_back_dialog_cotionue)
        binding.btnYes.text= getString(R.string.liveness_back_dialog_leave)

        // Leaving unbinds all use cases and starts the provider shutdown before cancelling the
        // activity. The shutdownAsync result is not awaited.
        binding.btnYes.setOnClickListener {
            dialog.dismiss()
            cameraProvider?.unbindAll()
            cameraProvider?.shutdownAsync()
            setResult(RESULT_CANCELED)
            finish()
        }

        binding.btnNo.setOnClickListener { dialog.dismiss() }
        dialog.show()
        // Not cancelable, so touching outside the dialog or pressing back does not dismiss it;
        // only the two buttons do.
        dialog.setCancelable(false)
        // A transparent window background lets the card's rounded corners show. The window is
        // present here because the dialog has already been shown.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
    }

    companion object {
        private val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        private fun onBackClick(activity: LiveNessActivity, view: View) {
            activity.showBackDialog()

        }

        /**
         * recordingStarted lets analyzeFrame begin converting frames and lets the oval status
         * helpers react. The preview is shown and the main overlay turns transparent so the camera
         * image shows through.
         */
        private fun onStartRecordingClick(activity: LiveNessActivity, view: View) {
            activity.recordingStarted = true
            activity.binding.cardPressDesc.visibility = View.GONE
            activity.binding.cardStartDesc.visibility = View.GONE
            activity.binding.lytStartRecording.visibility = View.INVISIBLE
            activity.binding.preview.visibility = View.VISIBLE

            activity.binding.overlayMainLayout.setBackgroundColor(ContextCompat.getColor(activity.applicationContext, R.color.transparent))
            activity.binding.lytTopView.setBackgroundColor(ContextCompat.getColor(activity.applicationContext, R.color.face_camera_back))
            activity.binding.lytBottomMain.setBackgroundColor(ContextCompat.getColor(activity.applicationContext, R.color.face_camera_back))
        }

        /**
         * unbindAll drops preview and analysis, so only ImageCapture is bound, and the result goes
         * to PassiveLivenessCaptureCallback on the main executor. Any exception while binding or
         * capturing is logged, and the normal camera setup is rebuilt. Nothing happens when no
         * provider has been obtained yet.
         */
        private fun takePassiveLivenessImage(activity: LiveNessActivity) {
            val imageCapture = ImageCapture.Builder()
                .setTargetRotation(Surface.ROTATION_0)
                .build()

            activity.cameraProvider?.let { provider ->
                try {
                    provider.unbindAll()
                    provider.bindToLifecycle(
                        activity,
                        activity.cameraSelector!!,
                        imageCapture
                    )

                    imageCapture.takePicture(
                        ContextCompat.getMainExecutor(activity),
                        PassiveLivenessCaptureCallback(activity)
                    )

                } catch (e: Exception) {
                    activity.logger.log("Error in takePassiveLivenessImage" + e)
                    activity.runOnUiThread {
                        retrySetupCamera(activity)
                    }
                }
            }
        }

        /**
         * Only acts after recording has started: the oval turns white, the scanning text returns,
         * and the animation pauses until updateScanStatus resumes it.
         */
        private fun resetActionUi(activity: LiveNessActivity) {
            if (activity.recordingStarted) {
                // Reset the oval colour when the face is out of bounds
                activity.binding.coverView.ovalColor = Color.WHITE
                activity.binding.coverView.invalidate()
                activity.binding.txtTakeSelfie.text = activity.getString(R.string.face_scanning)
                activity.binding.livenessAnimation.pauseAnimation()
            }
        }

        /**
         * Colours the oval with the detection colour and sets the prompt for the current action.
         * Active mode is checked first, so when both modes are enabled the action prompts appear
         * and the animation resumes.
         */
        private fun updateScanStatus(activity: LiveNessActivity) {
            if (!activity.recordingStarted) {
                return
            }

            val detectionColor = ContextCompat.getColor(activity.applicationContext, R.color.face_detection)
            activity.binding.coverView.ovalColor = detectionColor
            activity.binding.coverView.invalidate()
            // Update action text if needed
            when {
                LivenessConfig.activeLivenessEnabled-> {
                    when (activity.currentAction) {
                        LivenessAction.NONE, LivenessAction.FACE_CHECK -> activity.binding.txtTakeSelfie.text = activity.getString(R.string.face_scanning)
                        LivenessAction.TURN_HEAD_LEFT -> activity.binding.txtTakeSelfie.text = activity.getString(R.string.liveness_turn_left)
                        LivenessAction.TURN_HEAD_RIGHT -> activity.binding.txtTakeSelfie.text = activity.getString(R.string.liveness_turn_right)
                        LivenessAction.BLINK -> activity.binding.txtTakeSelfie.text = activity.getString(R.string.liveness_blink)
                        LivenessAction.SMILE -> activity.binding.txtTakeSelfie.text = activity.getString(R.string.liveness_smile)
                    }
                    // Resume animation when face is in bounds
                    activity.binding.livenessAnimation.resumeAnimation()
                }
                LivenessConfig.passiveLivenessEnabled -> {
                    activity.binding.txtTakeSelfie.text = activity.getString(R.string.face_scanning)
                }
            }
        }

        /**
         * FACE_CHECK and the two head turns each load and play an animation from raw resources
         * with a matching prompt. BLINK and SMILE hide the animation and show text only. NONE
         * hides it and leaves the text unchanged.
         */
        private fun updateActionUi(activity: LiveNessActivity, action: LivenessAction) {
            when (action) {
                LivenessAction.NONE -> {
                    activity.binding.livenessAnimation.visibility = View.GONE
                    return
                }
                LivenessAction.FACE_CHECK -> {
                    activity.binding.livenessAnimation.visibility = View.VISIBLE
                    activity.binding.livenessAnimation.setAnimation(R.raw.face_point)
                    activity.binding.txtTakeSelfie.text = activity.getString(R.string.face_scanning)
                    activity.binding.livenessAnimation.playAnimation()
                    return
                }
                LivenessAction.TURN_HEAD_LEFT -> {
                    activity.binding.livenessAnimation.visibility = View.VISIBLE
                    activity.binding.livenessAnimation.setAnimation(R.raw.turn_head_left)
                    activity.binding.txtTakeSelfie.text = activity.getString(R.string.liveness_turn_left)
                    activity.binding.livenessAnimation.playAnimation()
                    return
                }
                LivenessAction.TURN_HEAD_RIGHT -> {
                    activity.binding.livenessAnimation.visibility = View.VISIBLE
                    activity.binding.livenessAnimation.setAnimation(R.raw.turn_head_right)
                    activity.binding.txtTakeSelfie.text = activity.getString(R.string.liveness_turn_right)
                    activity.binding.livenessAnimation.playAnimation()
                    return
                }
                LivenessAction.BLINK -> {
                    activity.binding.livenessAnimation.visibility = View.GONE
                    activity.binding.txtTakeSelfie.text = activity.getString(R.string.liveness_blink)
                    return
                }
                LivenessAction.SMILE -> {
                    activity.binding.livenessAnimation.visibility = View.GONE
                    activity.binding.txtTakeSelfie.text = activity.getString(R.string.liveness_smile)
                    return
                }
            }
        }

        /**
         * Plays the completion animation, capped at frame 80. The listener added afterwards
         * receives that animation's events.
         */
        private fun showRecordingUi(activity: LiveNessActivity) {
            activity.binding.lytStartRecording.visibility = View.INVISIBLE
            activity.binding.lyutSucess.visibility = View.VISIBLE
            activity.binding.imgScanComplete.playAnimation()
            activity.binding.imgScanComplete.setMaxFrame(80)
            activity.binding.imgScanComplete.addAnimatorListener(LiveNessSuccessAnimationListener(activity))
        }

        /**
         * Runs on cameraExecutor for every frame. Only when the fail overlay is GONE and recording
         * has started is the frame converted from three YUV planes into one NV21 array: all Y rows
         * first, then V and U interleaved. The array and the still-open proxy then go to a
         * detection task, or the proxy is closed when the engine is not ready or a task is busy.
         */
        private fun analyzeFrame(activity: LiveNessActivity, imageProxy: ImageProxy) {
            // Convert YUV ➔ NV21 off the main thread

            if (activity.binding.lyoutScanFail.visibility == View.GONE) {
                if (!activity.recordingStarted) {
                    imageProxy.close(); return
                }
                // Stored so onRetryClick can close it if the fail overlay appears while the frame
                // is still open.
                activity.imageProxy = imageProxy

                val width = imageProxy.width
                val height = imageProxy.height
                val ySize  = width * height
                // The Y plane plus two quarter-size chroma planes: 640x480 gives 307200 + 76800*2
                // = 460800 bytes, or 1.5 bytes per pixel.
                val nv21   = ByteArray(ySize + ySize / 4 * 2)

                // Y plane
                val yBuf  = imageProxy.planes[0].buffer
                val uBuf  = imageProxy.planes[1].buffer
                val vBuf  = imageProxy.planes[2].buffer

                val yRow  = imageProxy.planes[0].rowStride
                val yPix  = imageProxy.planes[0].pixelStride
                // Kotlin assert only runs when JVM assertions are enabled, so these lines state
                // the assumed plane layout without enforcing it.
                assert(yPix == 1)

                var dst = 0
                // When rows have no padding, the Y plane is copied in a single get. Otherwise
                // width bytes are copied per row, and rowStride skips the padding; for example,
                // width 640 with rowStride 704 reads rows starting at 0, 704, 1408, and so on.
                if (yRow == width) {
                    yBuf.get(nv21, 0, ySize)
                    dst += ySize
                } else {
                    var src = 0
                    for (r in 0 until height) {
                        yBuf.position(src)
                        yBuf.get(nv21, dst, width)
                        dst += width
                        src += yRow
                    }
                }

                // Interleave V+U
                val vRow  = imageProxy.planes[2].rowStride
                val vPix  = imageProxy.planes[2].pixelStride
                val uRow  = imageProxy.planes[1].rowStride
                val uPix  = imageProxy.planes[1].pixelStride

                // The fallback loop below indexes U with V's strides, which relies on both planes
                // sharing the same row and pixel stride.
                assert(vRow == uRow)
                assert(vPix == uPix)

                var planesOverlap = false
                // With pixelStride 2 and unpadded rows, V and U may be views of one interleaved
                // buffer in which V's byte 1 is U's byte 0. Flipping that byte through vBuf and
                // reading it back through uBuf shows whether they share memory, and the original
                // value is written back either way.
                if (vPix == 2 && vRow == width) {
                    val idxV = 1
                    val idxU = 0
                    // Check if planes share memory
                    if (vBuf.get(idxV) == uBuf.get(idxU)) {
                        // Temporarily modify and check
                        val oldValue = vBuf.get(idxV)
                        try {
                            vBuf.put(idxV, oldValue.inv())
                            planesOverlap = (uBuf.get(idxU) == oldValue.inv())
                            if (planesOverlap) {
                                // Semi-planar with matching strides
                                vBuf.put(idxV, oldValue)
                                vBuf.position(0)
                                uBuf.position(0)
                                // One V byte followed by the whole U buffer yields V0 U0 V1 U1 and
                                // so on, because the shared buffer already alternates the two;
                                // this is the NV21 chroma order.
                                vBuf.get(nv21, dst, 1)
                                dst += 1
                                uBuf.get(nv21, dst, uBuf.remaining())
                            }
                        } catch (e: ReadOnlyBufferException) {
                            e.printStackTrace()
                        }
                        if (!planesOverlap) {
                            vBuf.put(idxV, oldValue)
                        }
                    }
                }

                if (!planesOverlap) {
                    // Fallback path: reads each chroma sample by row and pixel stride and writes V
                    // then U. For 640x480 that is 240 rows of 320 pairs, or 153600 bytes.
                    val chromaHeight = height / 2
                    val chromaWidth = width / 2
                    for (r in 0 until chromaHeight) {
                        for (c in 0 until chromaWidth) {
                            val idx = r * vRow + c * vPix
                            nv21[dst++] = vBuf.get(idx)
                            nv21[dst++] = uBuf.get(idx)
                        }
                    }
                }

                // Visibility is checked again because the conversion takes time, and the main
                // thread may have shown the fail overlay in the meantime.
                if (activity.binding.lyoutScanFail.visibility == View.GONE) {
                    if (!activity.isCapturing) {
                        if (activity.engineReady) {
                            // The launched task receives the NV21 array and the open proxy. It
                            // runs on GlobalScope, so the activity's lifecycle does not cancel it.
                            if (!activity.isProcessing) {
                                // pass off to single-threaded context
                                GlobalScope.launch(activity.detectionDispatcher) { LivenessFrameTask(activity, nv21, imageProxy).run() }
                            } else {
                                // drop this frame
                                if (activity.binding.lyoutScanFail.visibility != View.VISIBLE) {
                                    imageProxy.close()
                                }
                            }
                        } else {
                            if (activity.binding.lyoutScanFail.visibility != View.VISIBLE) {
                                imageProxy.close()
                            }
                        }

                    }
                }
            } else {
                // Any visibility other than GONE closes the frame at once, without conversion.
                imageProxy.close()
            }
        }

        //-------------------------camera bind ---------------------------------------//
        private fun bindCameraUseCases(
            activity: LiveNessActivity,
            cameraProviderFuture: ListenableFuture<ProcessCameraProvider>,
            previewUseCase: Preview,
            analysisUseCase: ImageAnalysis
        ) {
            // Called from the future's listener, so the future is already complete and get()
            // returns without blocking.
            activity.cameraProvider = cameraProviderFuture.get()
            try {
                // Unbinding first clears any capture-only binding left by the still-capture
                // helpers. If unbinding throws, binding is skipped.
                if (activity.cameraProvider != null) activity.cameraProvider!!.unbindAll()
            } catch (e: Exception) {
                return
            }
            try {
                if (activity.cameraProvider != null) activity.cameraProvider!!.bindToLifecycle(
                    activity,
                    activity.cameraSelector!!, previewUseCase, analysisUseCase
                )
            } catch (e: Exception) {
            }
        }

        /**
         * isCapturing is set before binding so analyzeFrame stops launching tasks. Only
         * ImageCapture stays bound, and LivenessImageCaptureCallback receives the photo on the
         * main executor. A bind or capture error cancels the activity, whereas a failed passive
         * capture rebuilds the camera instead.
         */
        private fun captureFaceImage(activity: LiveNessActivity) {
            val imageCapture = ImageCapture.Builder()
                .setTargetRotation(Surface.ROTATION_0)
                .build()
            activity.isCapturing = true

            activity.cameraProvider?.let { provider ->
                try {
                    provider.unbindAll()

                    provider.bindToLifecycle(
                        activity,
                        activity.cameraSelector!!,
                        imageCapture
                    )

                    imageCapture.takePicture(
                        ContextCompat.getMainExecutor(activity),
                        LivenessImageCaptureCallback(activity)
                    )

                } catch (e: Exception) {
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
            }
        }

        /**
         * Reaches setupCamera from the companion object; takePassiveLivenessImage uses it after a
         * failed capture to rebind preview and analysis.
         */
        private fun retrySetupCamera(activity: LiveNessActivity) {
            activity.setupCamera()
        }
    }


}
