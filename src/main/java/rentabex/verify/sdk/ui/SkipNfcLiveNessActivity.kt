/*
 * Runs a liveness step of the verification flow with NFC chip reading skipped. It shows a rotating
 * loader, binds each liveness LiveData in the view model to a handler object, and receives the
 * result of a launched liveness capture. A captured liveness or selfie image is processed on an IO
 * coroutine. Otherwise the configured liveness checks are marked done and the flow moves on. A
 * cancel exits the SDK unless a retry limit was reached, and teardown unregisters the connectivity
 * listener and resets the liveness state.
 */
package rentabex.verify.sdk.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import app.callbacks.ActiveLivenessImageLoader
import app.callbacks.BitmapDisplayHandler
import app.callbacks.BitmapPreviewLambda
import app.callbacks.KoinDensityHelperLambda
import app.callbacks.LaunchLivenessHandler
import app.callbacks.LiveDataFunctionAdapter
import app.callbacks.VerificationRetryLambda
import app.callbacks.handleLivenessImage
import app.callbacks.VerificationDoneHandler
import app.callbacks.VerificationStarter
import app.callbacks.NoOpStringLambda
import app.callbacks.PassiveLivenessImageLoader
import app.callbacks.KoinScanViewModel2Lambda
import app.callbacks.SkipNfcBackPressedCallback
import app.callbacks.SkipNfcResultHandler
import databinding.ActivityBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdkNew.R
import app.passport.LivenessConfig
import app.passport.ScanSession
import app.util.DensityHelper
import app.util.InternetConnectionManager
import app.viewmodel.ScanViewModel2

@Suppress("DEPRECATION")
class SkipNfcLiveNessActivity : BaseActivity() {
    lateinit var binding: ActivityBinding
    /**
     * Resolved lazily through KoinDensityHelperLambda; SYNCHRONIZED makes the initializer run once
     * even if two threads touch it first.
     */
    val dimens: DensityHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinDensityHelperLambda(this))
    val viewModel: ScanViewModel2 by lazy(LazyThreadSafetyMode.SYNCHRONIZED, KoinScanViewModel2Lambda(this))
    val maxRetries = 3
    var attempts = 0
    var failedVerificationRequested = false
    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED. The callback branches only on RESULT_OK and RESULT_CANCELED, and
     * any other code is ignored.
     */
    val livenessResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // Either image being present counts as capture output, and handleLivenessImage then
            // runs on a new IO-dispatcher scope, off the main thread.
            if (ScanSession.getInstance().livenessImage != null || ScanSession.getInstance().selfieImage != null) {
                CoroutineScope(Dispatchers.IO).launch { handleLivenessImage(this@SkipNfcLiveNessActivity) }
            } else {
                // With no image, only the checks LivenessConfig enables are flagged. For example,
                // active only sets activeLivenessDone alone, and with neither enabled no flag is
                // set but the step still completes.
                if (LivenessConfig.activeLiveness && LivenessConfig.passiveLiveness) {
                    ScanSession.getInstance().activeLivenessDone = true
                    ScanSession.getInstance().passiveLivenessDone = true
                } else if (LivenessConfig.activeLiveness) {
                    ScanSession.getInstance().activeLivenessDone = true
                } else if (LivenessConfig.passiveLiveness) {
                    ScanSession.getInstance().passiveLivenessDone = true
                }
                // The step is marked complete first, then the navigator advances.
                viewModel.stepManager.completeStep()
                viewModel.navigator.next()
            }
        } else if (result.resultCode == RESULT_CANCELED) {
            // Cancelling is fatal only when no liveness retry limit was reached; either flag
            // being set turns a cancel into a pass to the next step.
            if (!ScanSession.getInstance().activeLivenessMaxRetriesReached && !ScanSession.getInstance().passiveLivenessMaxRetriesReached) {
                VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.LivenessCancelled)
                ScanSession.getInstance()
                // Closes the activity after the exit callback has been told; if no callback is
                // set, the activity still finishes.
                finish()
            } else {
                // Same flagging as the success branch, so a cancel after the retry limit advances
                // exactly like a result without an image.
                if (LivenessConfig.activeLiveness && LivenessConfig.passiveLiveness) {
                    ScanSession.getInstance().activeLivenessDone = true
                    ScanSession.getInstance().passiveLivenessDone = true
                } else if (LivenessConfig.activeLiveness) {
                    ScanSession.getInstance().activeLivenessDone = true
                } else if (LivenessConfig.passiveLiveness) {
                    ScanSession.getInstance().passiveLivenessDone = true
                }
                viewModel.stepManager.completeStep()
                viewModel.navigator.next()
            }
        }
    }

    /**
     * Sizes the loader to a scaled 24x24 box, puts a scaled 32 top margin above the validating
     * text, sets its scaled 20 text size, then starts the rotation.
     */
    fun setupLayout() {
        dimens.isFolded(this)
        binding.imgLoader.layoutParams.apply {
            width = dimens.scaleWidth(24)
            height = dimens.scaleHeight(24)
        }.also {
            // Assigning the layout params back makes the view request a new layout, so the changed
            // size takes effect.
            binding.imgLoader.layoutParams = it
        }
        (binding.txtValidating.layoutParams as LinearLayout.LayoutParams).apply {
            setMargins(
                0,
                dimens.scaleMargin(32),
                0,
                0
            )
        }.also {
            binding.txtValidating.layoutParams = it
        }
        // Scaled size is already in pixels
        binding.txtValidating.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens.scaleTextSize(20))
        AnimationUtils.loadAnimation(this@SkipNfcLiveNessActivity, R.anim.rotate)
            .apply {
                // Keeps the final rotation transform once the animation ends instead of snapping
                // back.
                fillAfter = true
            }
            .also {
                binding.imgLoader.startAnimation(it)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must exist before setupLayout and the observers, which all read it.
        binding = ActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupLayout()
        intent.apply {
            // The document key is copied only when the extra exists and its value is non-null, so
            // an absent key leaves the view model's value untouched.
            if (intent.hasExtra(getString(R.string.doc_key))) {
                getStringExtra(getString(R.string.doc_key))?.let {
                    viewModel.liveNessState.documentKey.value = it
                }
            }
        }
        // Each observer is tied to this activity's lifecycle, so it receives updates only while
        // the activity is started and is removed on destroy; LiveDataFunctionAdapter wraps each
        // handler as the Observer.
        viewModel.liveNessState.verificationAccepted.observe(
            this@SkipNfcLiveNessActivity,
            LiveDataFunctionAdapter(VerificationDoneHandler(this@SkipNfcLiveNessActivity))
        )
        viewModel.liveNessState.livenessNeeded.observe(
            this@SkipNfcLiveNessActivity,
            LiveDataFunctionAdapter(LaunchLivenessHandler(this@SkipNfcLiveNessActivity))
        )
        viewModel.liveNessState.faceCaptured.observe(
            this@SkipNfcLiveNessActivity,
            LiveDataFunctionAdapter(SkipNfcResultHandler(this@SkipNfcLiveNessActivity))
        )
        viewModel.liveNessState.cancelled.observe(
            this@SkipNfcLiveNessActivity,
            LiveDataFunctionAdapter(VerificationStarter(this@SkipNfcLiveNessActivity))
        )
        viewModel.liveNessState.errorMessage.observe(
            this@SkipNfcLiveNessActivity,
            LiveDataFunctionAdapter(BitmapDisplayHandler(this@SkipNfcLiveNessActivity))
        )
        viewModel.liveNessState.result.observe(
            this@SkipNfcLiveNessActivity,
            LiveDataFunctionAdapter(BitmapPreviewLambda(this@SkipNfcLiveNessActivity))
        )
        viewModel.liveNessState.name.observe(
            this@SkipNfcLiveNessActivity,
            LiveDataFunctionAdapter(NoOpStringLambda)
        )
        viewModel.liveNessState.verificationRefused.observe(
            this@SkipNfcLiveNessActivity,
            LiveDataFunctionAdapter(VerificationRetryLambda(this@SkipNfcLiveNessActivity))
        )
        viewModel.setSkipNfc(isNfcAvail())
        // Back presses go to SkipNfcBackPressedCallback while this activity's lifecycle is active.
        onBackPressedDispatcher.addCallback(
            this@SkipNfcLiveNessActivity,
            onBackPressed = SkipNfcBackPressedCallback(this@SkipNfcLiveNessActivity)
        )
    }

    override fun onFinished() {
        // Re-runs setSkipNfc only when nfcEnabled is exactly false; a null (unset) value does not
        // trigger it.
        if (viewModel.liveNessState.nfcEnabled.value == false) {
            viewModel.setSkipNfc(isNfcAvail())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        InternetConnectionManager.instance.unregisterConnectivityManager(this@SkipNfcLiveNessActivity)
        // Clears the shared liveness state so a later run starts without this run's values.
        viewModel.liveNessState.reset()
    }

    fun onConnectionChanged(isConnected: Boolean) {
        if (!isConnected) {
            // Only a lost connection reacts; the second argument tells the dialog helper whether
            // the activity is still neither finishing nor destroyed.
            InternetConnectionManager.instance.showDialogOnUiThread(this, !isFinishing && !isDestroyed)
        }
    }

    /**
     * Both loaders do their work on the IO dispatcher and return the result to the suspending
     * caller.
     */
    suspend fun loadActiveLivenessImage() =
        withContext(Dispatchers.IO) { ActiveLivenessImageLoader(this@SkipNfcLiveNessActivity).load() }

    suspend fun loadPassiveLivenessImage() =
        withContext(Dispatchers.IO) { PassiveLivenessImageLoader(this@SkipNfcLiveNessActivity).load() }

    // The loader shows while the flow goes on here (NFC skipped) and hides otherwise.
    fun updateScreenState(skip: Boolean) {
        binding.loadingView.visibility = if (skip) View.VISIBLE else View.GONE
    }

    // Scales the bitmap down to fit within 1024x1024, keeping its aspect ratio
    fun resizeBitmap(bitmap: Bitmap): Bitmap {
        val maxWidth = 1024
        val maxHeight = 1024
        if (bitmap.width > maxWidth || bitmap.height > maxHeight) {
            // Uses the smaller ratio so both sides fit. For example, 2048x1536 gives min(0.5,
            // 0.667) = 0.5, so 1024x768, and the scaled sizes are truncated by toInt.
            val scale = Math.min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
            val scaled = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scale).toInt(),
                (bitmap.height * scale).toInt(),
                true
            )
            // createScaledBitmap can return the input itself, so the original is recycled only
            // when a new bitmap was made; callers must not use the input after a resize.
            if (bitmap != scaled) {
                bitmap.recycle()
            }
            return scaled
        }
        // A bitmap already within 1024x1024 is returned as the same object.
        return bitmap
    }

    companion object {
        @JvmField
        var activeCount = 0

        /**
         * Gives code outside the activity access to an activity's view model, which is otherwise
         * reached only through the lazy property.
         */
        fun getViewModel(activity: SkipNfcLiveNessActivity): ScanViewModel2 = activity.viewModel
    }
}
