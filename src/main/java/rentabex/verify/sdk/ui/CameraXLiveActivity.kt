package rentabex.verify.sdk.ui

import android.os.Bundle
import android.view.View
import androidx.activity.addCallback
import app.callbacks.CapturePhotoLambda
import app.ui.ScanBinding
import app.util.CameraXLiveScanner
import app.util.DensityHelper
import app.util.LiveDataObserver
import app.util.PermissionRequester
import app.util.PermissionResultCallback
import app.viewmodel.CaptureContext
import org.koin.android.ext.android.inject
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdkNew.R

/**
 * The document scan screen: the camera with the card window. It selects the document named by the
 * doc_key extra, lets [cameraOverlayManager] read the frames, takes the picture of a side once it
 * was recognised or fully read, and tells the host when the user leaves.
 */
class CameraXLiveActivity : BaseActivity() {

    /**
     * Both resolve lazily through inject(), on first use inside onCreate.
     */
    private val viewModel: CaptureContext by inject()
    private val dimens: DensityHelper by inject()
    /**
     * Assigned in onCreate; onDestroy reads it as well.
     */
    lateinit var cameraOverlayManager: CameraXLiveScanner
    private lateinit var binding: ScanBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Without a doc_key extra, the screen scans an e-passport.
        val documentName = intent.getStringExtra(getString(R.string.doc_key)) ?: getString(R.string.e_passport)
        viewModel.selectDocument(documentName, resources)
        // Built after the document is selected and the binding is set as content, since it
        // receives both the binding and viewModel.
        cameraOverlayManager = CameraXLiveScanner(this, binding, dimens, storage, viewModel, true, logger)

        // A card's front is taken when its title was recognised; a side is taken once all its
        // lines (or its barcode) were read.
        val state = viewModel.scanViewModel
        state.documentDetected.observe(this, LiveDataObserver(CapturePhotoLambda(this)))
        state.navigate.observe(this, LiveDataObserver(CapturePhotoLambda(this)))
        state.isGuideVisible.observe(this, LiveDataObserver { visible: Boolean ->
            binding.guideLayout.visibility = if (visible) View.VISIBLE else View.GONE
        })
        state.isCaptureVisible.observe(this, LiveDataObserver { visible: Boolean ->
            binding.animationOverlay.visibility = if (visible) View.VISIBLE else View.GONE
        })

        // Back reports OcrCancelled to the host's callback, when one is set, then closes the
        // screen.
        onBackPressedDispatcher.addCallback(this) {
            VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.OcrCancelled)
            finish()
        }
        // Requested last, once the scanner and the observers exist, because the result is handed
        // to cameraOverlayManager.
        PermissionRequester.request(this, PermissionResultCallback(cameraOverlayManager))
    }

    /**
     * Stops the countdown and releases every camera use case; the null checks skip both when the
     * camera never started.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraOverlayManager.countDownTimer?.cancel()
        cameraOverlayManager.cameraProvider?.unbindAll()
    }
}
