/*
 * Runs a CameraX card-scanning screen. It binds preview, still-capture and frame-analysis use
 * cases, then sends each analysis frame down one of two paths chosen from the scan session's
 * state. On the barcode path, a cut strip of the card is decoded with BarcodeDecoder and then ML
 * Kit, and a value that passes a per-document check is written to the session. On the capture
 * path, the frame becomes an upright bitmap that is cropped to the card, checked for light and
 * glare, cut again by document type and saved through the view model. Every frame runs on one
 * single-thread executor and shares the bitmapImage, croppedBitmap and currentImage fields, so
 * cropImageRegion must run before anything reads croppedBitmap. Later calls such as finalizeCrop,
 * finishCapture and saveCaptureData store image bytes and drive the animations, while
 * onNextClicked and onAnimationEnd release the frame held during the guide.
 */
package app.util

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.CountDownTimer
import android.view.SurfaceHolder
import android.view.View
import android.widget.CompoundButton
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.resolutionselector.AspectRatioStrategy
import androidx.camera.core.resolutionselector.ResolutionSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import app.passport.LivenessConfig
import app.passport.Logger2
import app.passport.ScanSession
import app.ui.ScanBinding
import app.viewmodel.CaptureContext
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.common.internal.ImageConvertUtils
import java.io.ByteArrayOutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdk.utils.GlareDetector
import rentabex.verify.sdkNew.BuildConfig
import rentabex.verify.sdkNew.R

/**
 * Acts as the overlay surface's callback and as the lens-switch toggle's listener. When
 * scanEnabled is false, the analyzer closes every frame without reading it.
 */
class CameraXLiveScanner(
    val activity: CameraXLiveActivity,
    val binding: ScanBinding,
    textSizeConverter: DensityHelper,
    storage: LanguagePreferences,
    val viewModel: CaptureContext,
    val scanEnabled: Boolean,
    val logger: Logger2
) : SurfaceHolder.Callback, CompoundButton.OnCheckedChangeListener {

    private var holder: SurfaceHolder? = null
    /**
     * Must be set from outside before bindPreviewAndCapture, startBarcodeAnalysis or a lens switch
     * does anything; each of them returns early while it is null.
     */
    var cameraProvider: ProcessCameraProvider? = null
    /**
     * Kept so the next startBarcodeAnalysis can unbind it, and so analyzeImage and handleQatarQr
     * can clear its analyzer to stop further frames.
     */
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * One thread means analyzer calls never overlap: each frame's conversion, crop and checks
     * finish before the next frame starts.
     */
    val analysisExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Rebuilt on every bindPreviewAndCapture with the display's current rotation;
     * startBarcodeAnalysis passes it to bindToLifecycle again alongside the analysis use case.
     */
    var imageCapture: ImageCapture? = null
    /**
     * Set by the most recent frame's upright conversion. If that conversion throws, the frame is
     * closed and not cropped.
     */
    private lateinit var bitmapImage: Bitmap
    /**
     * Written by cropImageRegion for each frame, then replaced by cropByDocumentType and
     * finalizeCrop. Reading it before the first cropImageRegion throws
     * UninitializedPropertyAccessException.
     */
    lateinit var croppedBitmap: Bitmap

    /**
     * Held open by checkLightAndGlare while the guide is shown, so the frame stays reserved until
     * the capture flow closes it in onNextClicked or onAnimationEnd.
     */
    var currentImage: ImageProxy? = null

    /**
     * Restarted by onNextClicked when set; the call is skipped while it is null.
     */
    var countDownTimer: CountDownTimer? = null
    private var preview: Preview? = null
    val timeoutMillis = 15000L    // 15 seconds
    /**
     * Divisor for the crop's vertical centre: cropImageRegion centres the box on height / 1.8, and
     * surfaceCreated passes the same value to OverlayDrawer.
     */
    private val heightRatio = 1.8
    /**
     * lensFacing and cameraSelector change together only in onCheckedChanged, and only after the
     * new lens is confirmed to exist.
     */
    private var lensFacing = CameraSelector.LENS_FACING_BACK
    private var cameraSelector: CameraSelector? = CameraSelector.Builder().requireLensFacing(lensFacing).build()
    /**
     * Crop geometry rewritten by cropImageRegion on each frame. cropEnd is an x coordinate, not a
     * width, so the crop width is cropEnd - cropX.
     */
    private var cropHeight = 0
    private var cropX = 0
    private var cropEnd = 0
    private var cropY = 0
    private var squareSide = 0
    /**
     * Counts presses of Next. On the maxAttempts-th press the flow leaves this screen and the
     * count returns to zero.
     */
    private var attemptCount = 0
    private val maxAttempts = 3
    /**
     * Set once a barcode or QR result is accepted, so later frames that decode again are ignored.
     */
    var barcodeHandled = false
    fun isBarcodeHandled() = barcodeHandled
    fun setBarcodeHandled() { barcodeHandled = true }

    companion object {
        /**
         * Let code outside an instance reach the private validateBarcode and handleQatarQr through
         * a given host.
         */
        fun checkBarcode(host: CameraXLiveScanner, value: String) = host.validateBarcode(value)
        fun processBarcode(host: CameraXLiveScanner, value: String, imageProxy: ImageProxy) =
            host.handleQatarQr(value, imageProxy)
    }

    // --- Bindings ---
    fun bindClickListeners() {
        binding.topBar.backButton.setOnClickListener { onBackClicked(it) }
        binding.nextButton.setOnClickListener { onNextClicked(it) }
    }

    private fun onBackClicked(view: View) {
        // Goes through the dispatcher, so any registered back callbacks run before the activity's
        // default back handling.
        activity.onBackPressedDispatcher.onBackPressed()
    }

    private fun onNextClicked(view: View) {
        // With maxAttempts at 3, the first two presses only restart scanning. The third sets the
        // retry flag, marks the back side, front side and face as present, and launches the next
        // screen.
        attemptCount++
        if (attemptCount >= maxAttempts) {
            // Move to next screen
            val appConfig = ScanSession.appConfig
            appConfig.ocrMaxRetriesReached = true
            attemptCount = 0
            binding.guideLayout.visibility = View.INVISIBLE
            appConfig.hasBackside=true
            appConfig.hasFrontside=true
            appConfig.hasFace=true

            // The liveness instruction screen is chosen only when liveness is on, active or passive
            // liveness is enabled, and no image is stored yet. Every other case skips to
            // SkipNfcLiveNessActivity.
            val nextScreen =
            if (
                LivenessConfig.livenessEnabled &&
                (LivenessConfig.activeLivenessEnabled || LivenessConfig.passiveLivenessEnabled) &&
                !appConfig.hasAnyImage()
            )
                LivenessInstructionActivity::class.java
            else
                SkipNfcLiveNessActivity::class.java

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from viewModel.context even when it
            // is not an activity context.
            val intent = Intent(viewModel.context, nextScreen)
            // The document type is sent under the doc_key resource string, so the receiving screen
            // must read it with the same key.
            intent.putExtra(
                viewModel.context.resources.getString(R.string.doc_key),
                viewModel.scanViewModel.documentTypeName.value
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            viewModel.context.startActivity(intent)
        }
        //restart
        viewModel.scanViewModel.isScanning.value=true
        viewModel.scanViewModel.isProgressVisible.value=true
        viewModel.scanViewModel.isCaptureDone.value=false
        viewModel.scanViewModel.isHintVisible.value=false
        viewModel.scanViewModel.isAnimating.value=false
        viewModel.scanViewModel.isCropped.value=false
        countDownTimer?.start()
        currentImage?.close()
    }

    fun bindPreviewAndCapture() {
        // 1. Ensure cameraProvider is not null before using it
        val cameraProvider = cameraProvider ?: return
        // Everything is unbound before the permission check, so without camera permission the
        // camera is left with no use cases bound.
        cameraProvider.unbindAll()

        val cp = cameraProvider

        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // 2. Unbind the previous preview, if any
            cp.let {
                preview?.let { oldPreview ->
                    it.unbind(oldPreview)
                }
            }

            // A fresh Preview is built and attached to the preview view on every call.
            preview = Preview.Builder().build()
            preview?.setSurfaceProvider(binding.previewView.surfaceProvider)

            // 3. Get rotation safely
            val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On API 30 and later the activity's display may be null, in which case rotation 0
                // is used.
                activity.display?.rotation ?: 0
            } else {
                @Suppress("DEPRECATION")
                activity.windowManager.defaultDisplay.rotation
            }

            // Configure ImageCapture
            imageCapture = ImageCapture.Builder()
                .setTargetRotation(rotation)
                .build()

            // 5. Use !! or checkNotNull since we validated cp and preview already
            cameraProvider!!.bindToLifecycle(
                activity,
                cameraSelector!!,
                imageCapture,
                preview
            )
        }
    }

    fun startBarcodeAnalysis() {
        // The progress flag is set on the UI thread first, before the provider check, so it is
        // shown even when no provider exists yet.
        activity.runOnUiThread { showScanningStatus() }

        // 1. Get the provider or exit
        val cp = cameraProvider ?: return

        // 2. Safely unbind old analysis use case
        imageAnalysis?.let { cp.unbind(it) }

        // 3. Configure ML Kit options
        BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                .build()
        )
        // Asks for 16:9 with automatic fallback, and uses 1920x1080 as the default size.
        val resolutionSelector = ResolutionSelector.Builder()
            .setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY)
            .build()
        // KEEP_ONLY_LATEST drops frames that arrive while one is being analyzed, and no new frame
        // comes until the current ImageProxy is closed. This is why every path below must close
        // the frame or hand it on.
        val newImageAnalysis = ImageAnalysis.Builder()
            .setResolutionSelector(resolutionSelector)
            .setDefaultResolution(android.util.Size(1920, 1080))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // With scanEnabled false, each frame is closed at once, so the camera keeps streaming but
        // nothing is read.
        newImageAnalysis.setAnalyzer(analysisExecutor) { pImage ->
            if (scanEnabled) {
                analyzeImage(pImage)
            } else {
                pImage.close()
            }
        }

        this@CameraXLiveScanner.imageAnalysis = newImageAnalysis

        // Only imageCapture and the new analysis are passed here. The preview bound by
        // bindPreviewAndCapture was not unbound above, so it stays as it was.
        cp.bindToLifecycle(
            activity,
            cameraSelector!!,
            imageCapture,
            newImageAnalysis
        )
    }


    private fun showScanningStatus() {
        viewModel.scanViewModel.isProgressVisible.value=true
    }

    /**
     * Needed because pImage.image reads the underlying media image, an API CameraX marks
     * experimental.
     */
    @ExperimentalGetImage
    fun analyzeImage(pImage: ImageProxy) {
        logger.log("analyzeImage: called")

        // A frame without a media image is closed and skipped.
        val mediaImage = pImage.image
        if (mediaImage == null) {
            logger.log("analyzeImage: mediaImage is null, closing pImage and returning")
            pImage.close()
            return
        }

        logger.log("analyze:image (mediaImage not null)")

        // The frame's rotation metadata lets the upright conversion below turn the image the right
        // way.
        val image =
            InputImage.fromMediaImage(mediaImage, pImage.imageInfo.rotationDegrees)
        logger.log("analyzeImage: isBarCodeCard=${viewModel.scanState().barCodeCard().value}")
        // In a verified session, a card whose qrCard value is exactly false always goes to
        // decoding. If the value is true or null, decoding runs once the face is matched, or once
        // NFC is read and the first MRZ line, surname and given names are all present. Every
        // remaining case captures the front side through the crop and glare path.
        if (ScanSession.appConfig.isVerified()) {
            if (false == viewModel.scanState().qrCard().value) {
                decodeBarcode(image, pImage)
            } else {
                // Handle front side
                if (ScanSession.appConfig.isFaceMatched()) {
                    decodeBarcode(image, pImage)
                } else if (ScanSession.appConfig.isNfcRead() && ScanSession.appConfig.firstMrzLine != null && ScanSession.appConfig.surname != null && ScanSession.appConfig.givenNames != null) {
                    decodeBarcode(image, pImage)
                } else {
                    // Process front side
                    try {
                        bitmapImage =
                            ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        pImage.close()
                        return
                    }
                    // cropImageRegion must run first, because checkLightAndGlare and
                    // cropByDocumentType both read the croppedBitmap it replaces.
                    cropImageRegion()
                    checkLightAndGlare(pImage)
                }
            }
        } else {
            // Barcode cards (Bitmap conversion)
            try {
                // An unverified session always converts and crops the frame. Only a barcodeCard
                // value of exactly true goes on to the light and glare check; false or null stops
                // analysis.
                bitmapImage =
                    ImageConvertUtils.getInstance().convertToUpRightBitmap(image)
            } catch (e: Exception) {
                e.printStackTrace()
                pImage.close()
                return
            }
            cropImageRegion()
            // for front side only barcodeCard
            if (true == viewModel.scanState().barCodeCard().value) {
                checkLightAndGlare(pImage)
            }
            // Otherwise stop the analysis
            else {
                assert(imageAnalysis != null)
                // clearAnalyzer stops all further frames; this frame is closed here.
                imageAnalysis!!.clearAnalyzer()
                pImage.close()
            }
        }
    }

    /**
     * Tries ZXing on a grayscale strip of the card, then falls back to ML Kit. pImage is closed on
     * failure or handed to BarcodeResultHandler. On a ZXing hit it is closed once a barcode is
     * stored; a QR hit stops analysis in handleQatarQr.
     */
    private fun decodeBarcode(image: InputImage, pImage: ImageProxy) {
        try {
            // The frame is converted and cropped again here rather than reusing analyzeImage's
            // work, so this method depends only on its own input.
            bitmapImage = ImageConvertUtils.getInstance().convertToUpRightBitmap(image)

            // 1. CROP: bottom 30% of the cropped image, or bottom 20% for QR cards
            cropImageRegion()
            // Example: an 844x508 crop on a non-QR card keeps 508 * 0.3 = 152 rows, starting at y
            // 356. A null qrCard value counts as non-QR.
            val cropRatio = if (true == viewModel.scanState().qrCard().value) 0.2 else 0.3
            val cropHeight = (croppedBitmap.height * cropRatio).toInt()
            val startY = croppedBitmap.height - cropHeight

            val bottomBitmap = Bitmap.createBitmap(croppedBitmap, 0, startY, croppedBitmap.width, cropHeight)

            // 2. Additional crop
            val workingBitmap: Bitmap

            // NFC read takes priority over face matched, which takes priority over the default.
            // Only the NFC branch cuts from croppedBitmap rather than the bottom strip: for
            // 844x508 it takes 203 rows starting at y 152, then drops 337 columns, leaving
            // 507x203.
            if (ScanSession.appConfig.isNfcRead()) {
                // NFC CASE: 30% top cut, 40% height, then drop the left 40%
                val width = croppedBitmap.width
                val height = croppedBitmap.height
                val startTop = (height * 0.30f).toInt()
                val segmentHeight = (height * 0.40f).toInt()
                val tempBitmap = Bitmap.createBitmap(croppedBitmap, 0, startTop, width, segmentHeight)
                val startLeft = (tempBitmap.width * 0.40f).toInt()
                val newWidth = tempBitmap.width - (startLeft)

                workingBitmap = Bitmap.createBitmap(tempBitmap, startLeft, 0, newWidth, tempBitmap.height)

            } else if (ScanSession.appConfig.isFaceMatched()) {
                // FACE CASE: Keep 70% from Left
                val startX = bottomBitmap.width * 0.00f // 0% from beginning
                // For an 844-wide strip this keeps columns 0 to 589, a width of 590.
                val newWidth = (bottomBitmap.width * 0.70f).toInt() // 70% width

                workingBitmap = Bitmap.createBitmap(bottomBitmap, startX.toInt(), 0, newWidth, bottomBitmap.height)

            } else {
                // DEFAULT CASE: Keep Left 50%
                val newWidth = bottomBitmap.width / 2 // 50% of width
                // For an 844-wide strip this keeps 422 columns; integer division rounds an odd
                // width down.
                workingBitmap = Bitmap.createBitmap(bottomBitmap, 0, 0, newWidth, bottomBitmap.height)
            }

            // 3. Grayscale conversion
            // We convert the WORKING bitmap to black & white before ZXing sees it
            val grayscaleBitmap = Bitmap.createBitmap(workingBitmap.width, workingBitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = android.graphics.Canvas(grayscaleBitmap)
            val paint = android.graphics.Paint()
            paint.isAntiAlias = true
            paint.isDither = true
            paint.isFilterBitmap = true
            // Saturation 0 maps every pixel to its luminance, so the decoder gets a grey image of
            // the same size.
            val saturationMatrix = android.graphics.ColorMatrix()
            saturationMatrix.setSaturation(0f) // 0 = Grayscale
            paint.colorFilter = android.graphics.ColorMatrixColorFilter(saturationMatrix)
            canvas.drawBitmap(workingBitmap, 0f, 0f, paint)

            // 4. DECODE
            // Try ZXing first
            val barcodeValue = BarcodeDecoder.decode(grayscaleBitmap)

            // A value is accepted only if it passes validateBarcode and no earlier frame has been
            // accepted. A value that fails validation falls through to ML Kit, the same as no
            // result.
            if (barcodeValue != null && validateBarcode(barcodeValue) && !barcodeHandled) {
                logger.log("ZXing detected barcode: $barcodeValue")

                // Handle QR cards
                if (true == viewModel.scanState().qrCard().value)
                {
                    // The flag is set first so a later frame that decodes again is ignored. A QR
                    // value goes to mrzLine2 and then handleQatarQr; any other value goes to
                    // mrzLine1.
                    barcodeHandled = true
                    ScanSession.appConfig.mrzLine2=barcodeValue
                    handleQatarQr(barcodeValue, pImage)
                }
                else
                {
                    barcodeHandled = true
                    ScanSession.appConfig.mrzLine1=barcodeValue
                    // The frame is closed before the UI update is posted, and the view model's
                    // flags then switch to the capture state on the UI thread.
                    pImage.close()
                    activity.runOnUiThread {
                        viewModel.scanViewModel.isFrontHintVisible.value = false
                        viewModel.scanViewModel.isBackHintVisible.value = false
                        viewModel.scanViewModel.isGuideVisible.value = false
                        viewModel.scanViewModel.isFrontSide.value = true
                        viewModel.scanViewModel.isLoadingVisible.value = true
                        viewModel.scanViewModel.isCaptureEnabled.value = true
                        viewModel.scanViewModel.isScanActive.value = false
                    }
                }
                return // We found it, stop.
            }

            // 5. FALLBACK (Only if ZXing failed)
            // If ZXing returned null, we try ML Kit on the working bitmap
            logger.log("ZXing did not detect barcode, falling back to ML Kit")

            // The fallback reads the colour working bitmap, not the grey copy. Rotation is 0
            // because that bitmap is already upright.
            val mlImage = InputImage.fromBitmap(workingBitmap, 0)

            // A new client is created for each frame and closed in the completion listener, which
            // runs after either success or failure.
            val scanner = BarcodeScanning.getClient(
                BarcodeScannerOptions.Builder()
                    .setBarcodeFormats(Barcode.FORMAT_ALL_FORMATS)
                    .build()
            )

            // On success, the frame passes to BarcodeResultHandler; on failure, it is closed here.
            // This call returns before the task finishes, so the frame stays open until a listener
            // runs.
            scanner?.process(mlImage)
                ?.addOnSuccessListener { barcodes ->
                    BarcodeResultHandler(this, pImage)(barcodes)
                }
                ?.addOnFailureListener { e ->
                    logger.log("Barcode scan failed: ${e.message}")
                    pImage.close()
                }
                ?.addOnCompleteListener { scanner.close() }

        } catch (e: Exception) {
            // Any exception in the crops, such as a region outside the bitmap, closes the frame so
            // analysis is not stalled.
            logger.log("Error processing image: ${e.message}")
            pImage.close()
        }
    }

    /**
     * Checks only the trimmed length and that every character is a digit, against the document
     * type from LivenessConfig. Example: " 0123456789 " trims to 10 digits and passes for KSA_ID
     * or SAUDI_ID when qrCard is exactly false; a true or null qrCard needs 14 digits, and
     * QATARI_ID needs 11. Every other document type is rejected.
     */
    private fun validateBarcode(barcodeValue: String): Boolean {
        val trimmed = barcodeValue.trim()
        val docType = LivenessConfig.documentType

        // Qatar ID: 11 digits
        if (docType.name.equals("QATARI_ID", ignoreCase = true) && trimmed.length == 11 && trimmed.all { it.isDigit() }) {
            logger.log("Barcode validation: Qatar ID format matched")
            return true
        }

        // Saudi ID: 10 digits when not a QR card, otherwise 14 digits
        if (docType.name.equals("KSA_ID", ignoreCase = true) || docType.name.equals("SAUDI_ID", ignoreCase = true)) {
            val expectedLength = if (false == viewModel.scanState().qrCard().value) 10 else 14
            if (trimmed.length == expectedLength && trimmed.all { it.isDigit() }) {
                logger.log("Barcode validation: KSA ID format matched")
                return true
            }
        }
        logger.log("Barcode validation: failed for $trimmed (docType=${docType.name})")
        return false
    }


    /**
     * Stops further frames by clearing the analyzer, then posts the QR value and capture flags to
     * the view model. pImage is closed here only when an exception is thrown.
     */
    private fun handleQatarQr(barcodeValue: String, pImage: ImageProxy) {
        try {
            imageAnalysis?.clearAnalyzer()
            // clearAnalyzer runs before this is posted, so no later frame reaches decoding while
            // the UI update waits.
            activity.runOnUiThread {
                viewModel.scanViewModel.qrData.value = barcodeValue
                viewModel.scanViewModel.isQrDetected.value=false
                viewModel.scanViewModel.isQrProcessed.value=true
                viewModel.scanViewModel.isCaptureEnabled.value=true
                viewModel.scanViewModel.isScanActive.value=true
                viewModel.scanViewModel.isLoadingVisible.value=true
            }
        } catch (e: Exception) {
            logger.log("Failed to process Qatar ID QR code: ${e.message}")
            activity.runOnUiThread {
                viewModel.scanViewModel.isCaptureEnabled.value = false
            }
            pImage.close()
        }
    }

    /**
     * Builds a box spanning x from width - side to side, which is centred on width / 2, and
     * vertically centred on height / 1.8; it then trims 5% of the width from each end. Example,
     * 1080x1920 unverified: side 1080 minus 64 is 1016, cropX 64, cropY 1066.67 - 254 = 812,
     * height 1320 - 812 = 508. After trimming 54 from each end, cropX is 118 and cropEnd is 962,
     * giving an 844x508 crop.
     */
    private fun cropImageRegion() {
        val bitmapHeight = bitmapImage.height
        val bitmapWidth = bitmapImage.width
        squareSide = minOf(bitmapHeight, bitmapWidth)

        // Verified sessions trim 4% from the side and others 6%, so the verified box is slightly
        // larger.
        val offsetPercent = if (ScanSession.appConfig.isVerified()) 0.04 else 0.06
        // Offset removed from the square side
        val offset = (squareSide * offsetPercent).toInt()
        logger.log("analyzeImage: ${bitmapWidth}   ${squareSide}")
        // Apply the offset to the square side
        squareSide -= offset
        logger.log("analyzeImage:after removing offset ${bitmapWidth}   ${squareSide}")
        // Crop X position
        cropX = bitmapWidth - squareSide

        // Crop Y position
        cropY = ((bitmapHeight / heightRatio) - (squareSide / 4)).toInt()

        // Move the squareSide as it is in the X (since we removed the offset)
        val xEnd = squareSide
        cropEnd = xEnd

        // Crop height
        cropHeight = ((bitmapHeight / heightRatio) + (xEnd / 4)).toInt() - cropY
        // Only this branch clamps the box to the bitmap bounds. For 1080x1920 verified: side 1037,
        // cropX 43 + 54 = 97, cropEnd 1037 - 54 = 983, cropY 807 and height 518, giving 886x518.
        if (ScanSession.appConfig.isVerified()) {
            // Remove 5% from the left
            val offsetX = ((5 / 100.0) * bitmapWidth).toInt()
            cropX = (cropX + offsetX).coerceAtLeast(0) // ensure it doesn't go below 0
            cropEnd = (cropEnd - offsetX).coerceAtLeast(cropX) // ensure it doesn't go below cropX
            // Ensure cropping region stays within bounds
            var safeCropWidth = cropEnd - cropX
            if (cropX + safeCropWidth > bitmapWidth) {
                safeCropWidth = bitmapWidth - cropX
            }
            var safeCropHeight = cropHeight
            if (cropY + safeCropHeight > bitmapHeight) {
                safeCropHeight = bitmapHeight - cropY
            }
            croppedBitmap = Bitmap.createBitmap(bitmapImage, cropX, cropY, safeCropWidth, safeCropHeight)
        } else {
            // Remove 5% from the left
            val offsetX = ((5 / 100.0) * bitmapWidth).toInt()
            cropX += offsetX
            cropEnd -= offsetX

            // Crop bitmap
            croppedBitmap =
                Bitmap.createBitmap(
                    bitmapImage,
                    cropX,
                    cropY,
                    (cropEnd - cropX),
                    cropHeight
                )
            // Compress to PNG
            val bos = ByteArrayOutputStream()
            croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
        }
    }

    /**
     * With the guide gone, the frame is closed on every outcome: after the document crop when
     * lighting is normal and no glare is found, or on the UI thread after a glare or low-light
     * hint. While the guide is visible, no check runs at all.
     */
    private fun checkLightAndGlare(pImage: ImageProxy) {
        currentImage = pImage
        // Debug builds show the whole upright frame on screen.
        if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
            activity.runOnUiThread {
                showFullImage()
            }
        }
        if (binding.guideLayout.visibility == View.GONE) {
            // The low/normal decision becomes a resource string that is compared back against the
            // normal text. That same text is the hint suffix in onLowLight.
            val desiredLight = activity.getString(
                if (GlareDetector.isLowLight(croppedBitmap)) R.string.image_light_low else R.string.image_light_normal
            )
            if (desiredLight.equals(
                    activity.getString(R.string.image_light_normal),
                    ignoreCase = true
                )
            ) {
                if (!GlareDetector.isGlareDetected(croppedBitmap)) {
                    activity.runOnUiThread { hideGlare() }
                    cropByDocumentType()
                    // The crop is handed on, so the next frame can come.
                    pImage.close()
                } else {
                    activity.runOnUiThread { onGlareDetected(pImage) }
                }
            } else {
                activity.runOnUiThread { onLowLight(desiredLight, pImage) }
            }
        }
    }

    /**
     * Runs on the UI thread. It shows the glare message, then closes the frame so the next one can
     * be analyzed.
     */
    private fun onGlareDetected(pImage: ImageProxy) {
        viewModel.scanViewModel.isGlareActive.value = true
        viewModel.scanViewModel.glareText.value = activity.getString(R.string.glare)
        activity.runOnUiThread { pImage.close() }
    }

    private fun onLowLight(desiredLight: String, pImage: ImageProxy) {
        // Clears the scan session state, then shows a hint made from the image_light prefix and
        // the low-light text.
        viewModel.scanState().clearSession()
        viewModel.scanState().setHint(activity.getString(R.string.image_light) + desiredLight)
        activity.runOnUiThread { pImage.close() }
    }

    private fun showFullImage() {
        binding.fullImageView.visibility = View.VISIBLE
        binding.fullImageView.setImageBitmap(bitmapImage)
    }

    private fun hideGlare() {
        viewModel.scanViewModel.isGlareActive.value = false
    }

    /**
     * Cuts croppedBitmap again by document type and side, then saves it through the view model.
     * Conditions are tried in order and the first match wins; a type matching none is saved
     * unchanged. A null document type throws inside the try, so nothing is saved for that frame.
     */
    private fun cropByDocumentType() {
        try {
            val docType = viewModel.scanViewModel.documentTypeName.value!!
            when {
                docType.equals(activity.getString(R.string.ksa_id), ignoreCase = true) &&
                        viewModel.scanViewModel.isFrontSide.value == true -> {
                    // KSA front side: the top half before NFC is read, the bottom half after.
                    if (!ScanSession.appConfig.nfcRead)
                        croppedBitmap = Bitmap.createBitmap(
                            croppedBitmap, 0, 0,
                            croppedBitmap.width, croppedBitmap.height / 2
                        )
                    else
                        croppedBitmap = Bitmap.createBitmap(
                            croppedBitmap, 0, croppedBitmap.height / 2,
                            croppedBitmap.width, croppedBitmap.height / 2
                        )
                }

                docType.equals(activity.getString(R.string.id_card), ignoreCase = true) ||
                        docType.equals(activity.getString(R.string.bahrain_id), ignoreCase = true) -> {
                    // Example 844x508: the first front side keeps the top-left 422x254 quarter; a
                    // later front side keeps the bottom 844x254; a back side is left as it is.
                    if (false == viewModel.scanViewModel.isSecondSide.value &&
                        true == viewModel.scanViewModel.isFrontSide.value
                    ) {
                        croppedBitmap = Bitmap.createBitmap(
                            croppedBitmap, 0, 0,
                            croppedBitmap.width / 2, croppedBitmap.height / 2
                        )
                    } else if (viewModel.scanViewModel.isFrontSide.value == true) {
                        croppedBitmap = Bitmap.createBitmap(
                            croppedBitmap, 0, croppedBitmap.height / 2,
                            croppedBitmap.width, croppedBitmap.height / 2
                        )
                    }
                }

                docType.equals(activity.getString(R.string.e_passport), ignoreCase = true) -> {
                    // The passport uses the full upright frame and discards the card crop.
                    croppedBitmap = bitmapImage
                }

                docType.equals(activity.getString(R.string.uae_id), ignoreCase = true) &&
                        viewModel.scanViewModel.isFrontSide.value == true -> {
                    croppedBitmap = Bitmap.createBitmap(
                        croppedBitmap, 0, croppedBitmap.height / 2,
                        croppedBitmap.width, croppedBitmap.height / 2
                    )
                }
            }

            // Debug builds preview the final crop before it is saved.
            if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
                activity.runOnUiThread { showCroppedImage() }
            }
            viewModel.saveCroppedImage(croppedBitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showCroppedImage() {
        binding.croppedImageView.visibility = View.VISIBLE
        binding.croppedImageView.setImageBitmap(croppedBitmap)
    }

    /**
     * Trims 10% from top and bottom, e.g. a height of 508 becomes rows 50 to 457 (408 high), then
     * stores the result in the session as PNG bytes and as a bitmap. croppedBitmap must already be
     * set by cropImageRegion, or this throws.
     */
    fun finalizeCrop() {
        val cropHeight = (croppedBitmap.height * 0.1).toInt()
        Bitmap.createBitmap(
            croppedBitmap, 0, cropHeight, croppedBitmap.width,
            croppedBitmap.height - cropHeight * 2
        ).let { croppedBitmap = it }

        val bos = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument has no effect.
        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
        val imgData = bos.toByteArray()
        ScanSession.appConfig.sodData = imgData
        ScanSession.appConfig.portrait = croppedBitmap

        activity.runOnUiThread { showCaptureSuccess() }
    }

    private fun showCaptureSuccess() {
        viewModel.scanViewModel.statusText.value=""
        viewModel.scanViewModel.isScanning.value = false
        viewModel.scanViewModel.isProgressVisible.value = false
        viewModel.scanViewModel.isHintVisible.value = true
        viewModel.scanViewModel.isAnimating.value = true
        viewModel.scanViewModel.isReady.value = false
        // Playback starts before the listener is attached, and each call adds a new
        // CaptureAnimationListener.
        binding.animationView.playAnimation()
        binding.animationView.addAnimatorListener(CaptureAnimationListener(this))
    }

    /**
     * Stores the given bytes and the current crop, then posts three UI steps in order: status
     * reset with playback, a CardFlipListener holding the same bytes, and the guide hints. Off the
     * UI thread these steps wait in the main queue; on it, each runs at once.
     */
    fun finishCapture(bos: ByteArrayOutputStream) {
        val imgData = bos.toByteArray()
        ScanSession.appConfig.portrait = croppedBitmap
        ScanSession.appConfig.sodData = imgData
        activity.runOnUiThread { showCaptureProgress() }
        activity.runOnUiThread {
            binding.animationView.addAnimatorListener(
                CardFlipListener(this, imgData)
            )
        }

        activity.runOnUiThread { showGuideHints() }
    }

    private fun showCaptureProgress() {
        viewModel.scanViewModel.statusText.value=""
        viewModel.scanViewModel.isScanning.value = false
        viewModel.scanViewModel.isProgressVisible.value = false
        viewModel.scanViewModel.isHintVisible.value = true
        viewModel.scanViewModel.isAnimating.value = true
        binding.animationView.playAnimation()

    }

    /**
     * Returns the screen to the back-side prompt and closes the frame held since
     * checkLightAndGlare, so the analyzer receives the next frame.
     */
    fun onAnimationEnd() {
        logger.log("animation end")
        binding.animationOverlay.visibility = View.GONE
        viewModel.scanState().setStatus(activity.getString(R.string.scan_id_top_back_text))
        viewModel.scanState().setFrontHintVisible(true)
        viewModel.scanState().setBackHintVisible(true)
        viewModel.scanState().setGuideVisible(false)
        viewModel.scanState().setCaptureVisible(false)
        viewModel.scanState().refreshState()
        logger.log("onAnimationEnd: start time " + CaptureContext.currentTime())
        currentImage?.close()

    }


    private fun showGuideHints() {
        viewModel.scanViewModel.isFrontHintVisible.value = true
        viewModel.scanViewModel.isBackHintVisible.value = true
        viewModel.scanViewModel.isGuideVisible.value = true
        viewModel.scanViewModel.isCaptureVisible.value = true

    }

    /**
     * Unlike finishCapture, stores the bytes as the face image rather than the portrait, then
     * starts the second animation on the UI thread.
     */
    fun saveCaptureData(bos: ByteArrayOutputStream) {
        activity.runOnUiThread { clearStatus() }
        val imgData = bos.toByteArray()
        ScanSession.appConfig.faceImageBytes = imgData
        activity.runOnUiThread { startSecondAnimation() }
    }

    private fun clearStatus() {
        viewModel.scanViewModel.statusText.value = ""
    }

    private fun startSecondAnimation() {
        // Hides the side hints and shows the guide and capture controls before the animation
        // plays.
        viewModel.scanState().setFrontHintVisible(false)
        viewModel.scanState().setBackHintVisible(false)
        viewModel.scanState().setGuideVisible(true)
        viewModel.scanState().refreshState()
        viewModel.scanState().setCaptureVisible(true)
        binding.animationView.playAnimation()
        logger.log("onAnimationEnd: end time " + CaptureContext.currentTime())
        // A listener is added on each call; it removes itself when the animation ends.
        binding.animationView.addAnimatorListener(AnimationEndListener(this))
    }


//    for overlay capture screen

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The overlay is drawn once per surface creation, with the overlay colour and the same
        // heightRatio the crop uses.
        OverlayDrawer(
            activity,
            holder,
            binding,
            heightRatio
        ).draw(ContextCompat.getColor(activity, R.color.overlay_color))
    }

    /**
     * Size and format changes are ignored; the overlay drawn in surfaceCreated stays as it is.
     */
    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    /**
     * Puts the flags in the capture-done state: scanning, progress and animation off, hint on.
     */
    fun resetCardState() {
        viewModel.scanViewModel.isScanning.value = false
        viewModel.scanViewModel.isProgressVisible.value = false
        viewModel.scanViewModel.isCaptureDone.value = true
        viewModel.scanViewModel.isHintVisible.value = true
        viewModel.scanViewModel.isAnimating.value = false
    }

    /**
     * The lens flips between front and back on each toggle event. Without camera permission or a
     * provider nothing happens, and if the other lens is missing or its info is unavailable, the
     * current lens stays and nothing is rebound.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            if (cameraProvider == null) {
                return
            }

            val newLensFacing =
                if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                    CameraSelector.LENS_FACING_BACK
                } else {
                    CameraSelector.LENS_FACING_FRONT
                }
            val newCameraSelector = CameraSelector.Builder()
                .requireLensFacing(newLensFacing)
                .build()

            try {
                if (cameraProvider!!.hasCamera(newCameraSelector)) {
                    lensFacing = newLensFacing
                    cameraSelector = newCameraSelector
                    // bindPreviewAndCapture unbinds everything first, so analysis must be
                    // restarted after it or no frames arrive.
                    bindPreviewAndCapture()
                    startBarcodeAnalysis()
                }
            } catch (e: CameraInfoUnavailableException) {
                e.printStackTrace()
            }
        }
    }

}
