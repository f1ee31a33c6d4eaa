/*
 * A screen that reads an identity document's chip over NFC and then passes the result on. onCreate
 * checks connectivity and the NFC adapter and builds a PendingIntent. onResume uses it for
 * foreground dispatch, so each discovered tag arrives in onNewIntent, which stores its IsoDep in
 * TagProvider and calls readTag. readTag opens a progress sheet and asks NfcViewModel to read
 * either an e-passport or a document unlocked by a BAC key. LiveData observers then show success,
 * failure or progress and upload the chip face. The isActive flag, cleared in onStop and set again
 * in onStart, decides whether dialogs appear at all.
 */
package rentabex.verify.sdk.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieDrawable
import data.NfcSkipState
import data.SessionValues
import app.passport.ArtifactType
import app.passport.ChipReadState
import app.passport.ScanSession
import app.callbacks.NfcAnimationEndListener
import app.callbacks.NfcProgressLambda
import app.viewmodel.FunctionObserver
import java.io.ByteArrayOutputStream
import org.jmrtd.lds.icao.MRZInfo
import app.util.NfcLayoutController
import app.util.DensityHelper
import app.util.InternetConnectionManager
import app.nfc.BacKey
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import app.viewmodel.ScanDocumentViewModel
import app.viewmodel.NfcViewModel
import databinding.NfcBinding
import databinding.BottomSheetBinding
import databinding.NfcFailureBinding
import databinding.SuccessDialogBinding
import databinding.BackDialogBinding
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.TagProvider
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdkNew.R
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.koin.android.ext.android.inject

/**
 * The annotation only silences Kotlin's local-variable naming inspection for the whole class.
 */
@Suppress("LocalVariableName")
class NfcActivity : BaseActivity() {

    /**
     * Set once in onCreate. loadScannedImage and the NfcLayoutController constructor dereference
     * it with !!, so they must run after inflation. The NFC hint methods use ?. and do nothing
     * while it is null.
     */
    internal var binding: NfcBinding? = null

    /**
     * Injected lazily through Koin. It is internal because the companion's processResult reaches
     * it through an activity reference.
     */
    internal val viewModel: NfcViewModel by inject()
    /**
     * Supplies the pixel sizes, margins, radii and text sizes for every view and dialog built in
     * code here.
     */
    private val dimens: DensityHelper by inject()

    /**
     * Source of verificationResult, which drives the failure dialog, and of uploadArtifact for the
     * chip face image.
     */
    private val session: ScanDocumentViewModel by inject()

    /**
     * Stays null on devices without NFC, and also when onCreate finds no internet connection,
     * because the adapter is only fetched on the connected path.
     */
    private var nfcAdapter: NfcAdapter? = null
    /**
     * Built only when the adapter exists and is enabled. onResume enables foreground dispatch only
     * when both this and nfcAdapter are non-null.
     */
    private var nfcPendingIntent: PendingIntent? = null
    internal var flowController: NfcLayoutController? = null

    /**
     * Both dialog fields keep the latest dialog so that a new tag, the skip button, success,
     * failure or OK can dismiss it later.
     */
    internal var failureDialog: Dialog? = null
    internal var scanDialog: Dialog? = null
    /**
     * Gates every dialog: showFailureDialog and showSuccessDialog return at once while it is
     * false. It is set in onCreate and onStart, and cleared in onStop, in onPause when finishing,
     * and in onDestroy.
     */
    private var isActive = false
    /**
     * Both fields point into the most recent scan sheet. setMrtdProgress writes through them and
     * changes nothing until readTag has built a sheet.
     */
    private var mrtdProgressBar: ProgressBar? = null
    private var percentageText: TextView? = null
    /**
     * Counts failure dialogs shown by this activity instance. Nothing here resets it, so failures
     * add up across tags and across OK presses until the retry limit ends the flow.
     */
    private var failureCount: Int = 0
    /**
     * Kept so that onDestroy can remove the observer that onCreate registered with observeForever.
     */
    private var failureObserver: Observer<ScanDocumentResult.ScanDocumentResponse>? = null

    companion object {
        var activeCount = 0

        /**
         * A chip read succeeded: its data (the MRZ used for BAC, or the chip's face) goes into the
         * session and the flow goes on to liveness.
         */
        fun processResult(activity: NfcActivity, data: Any?) {
            // Data of any other type, including null, still marks the chip as read, disables
            // ChipReadState and advances the flow. Only MRZInfo and Bitmap change stored values.
            val appConfig = ScanSession.appConfig
            appConfig.nfcRead = true
            ChipReadState.getInstance().disable()
            // A Bitmap is stored as JPEG bytes at quality 90. An MRZInfo is stored as its toString
            // text.
            when (data) {
                is MRZInfo -> appConfig.mrzText = data.toString()
                is Bitmap -> appConfig.chipFaceImage =
                    ByteArrayOutputStream().also { data.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            }
            // The next step is opened while this activity is still alive, and finish then removes
            // it from the back stack.
            activity.viewModel.openNextStep()
            activity.finish()
        }
    }

    /**
     * Registered in a property initializer, which runs during construction. The Activity Result
     * API requires registration before the activity reaches STARTED. The callback runs before the
     * following onResume, so a PendingIntent built here is used by onResume to enable dispatch.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The adapter is fetched again after returning from settings, whatever its result code
            // (settings answers RESULT_CANCELED), because NFC may have been switched on there.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)

            // Re-check adapter state
            if (nfcAdapter != null && nfcAdapter!!.isEnabled) {
                // Re-initialize PendingIntent
                nfcPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FLAG_MUTABLE lets the system add the Tag extra to this intent. SINGLE_TOP
                    // routes that intent to this running instance through onNewIntent instead of
                    // starting a new one.
                    PendingIntent.getActivity(
                        this,
                        0,
                        Intent(this, NfcActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                        ),
                        PendingIntent.FLAG_MUTABLE
                    )
                } else {
                    PendingIntent.getActivity(
                        this,
                        0,
                        Intent(this, NfcActivity::class.java).addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                        ),
                        0
                    )
                }
            } else if (nfcAdapter == null) {
                // Returning from settings with no adapter shows the not-supported hint. An adapter
                // that is still disabled shows the settings hint again, so the user can retry.
                showNfcNotSupported()
            } else if (!nfcAdapter!!.isEnabled) {
                showNfcDisabled()
            }
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Use ViewBinding
        val inflaterBinding = NfcBinding.inflate(layoutInflater)
        binding = inflaterBinding
        setContentView(inflaterBinding.root)
        isActive = true

        // The document name comes from an extra whose key is a string resource. When the extra is
        // absent, selectedDocument keeps whatever value the view model already holds.
        val documentName = intent.getStringExtra(getString(R.string.doc_key))
        if(intent.hasExtra(getString(R.string.doc_key)) && documentName != null) {
            viewModel.state.selectedDocument.value = documentName
        }

        // storage and available used below are not declared in this class, so they come from
        // BaseActivity.
        flowController = NfcLayoutController(dimens, binding!!, this,storage,viewModel, session)
        flowController!!.applyLayout()

        // Besides showing the captured face image, this wires the back and skip buttons.
        loadScannedImage()
        logger.debug("handleInternetConnection: ")
        // Adapter and PendingIntent setup happen only when this seeded value is true. When
        // offline, nfcAdapter stays null and onResume enables no foreground dispatch.
        viewModel.state.internetConnected.value = available
        if (viewModel.state.internetConnected.value == true) {
            viewModel.state.connectionHandled.value = true
            // A null adapter means the device has no NFC. An adapter that exists but is disabled
            // leads to the settings hint instead.
            nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            if (nfcAdapter == null || !nfcAdapter!!.isEnabled) {
                if (nfcAdapter != null) {
                    if (!nfcAdapter!!.isEnabled) {
                        // NFC is turned off
                        showNfcDisabled()

                    } else{
                        showNfcNotSupported()
                    }
                }else{
                    showNfcNotSupported()
                }
            } else {
                // The same PendingIntent is built for the settings launcher. It is mutable so that
                // the system can attach the Tag extra, and SINGLE_TOP delivers it to this instance
                // through onNewIntent.
                nfcPendingIntent =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        PendingIntent.getActivity(
                            this,
                            0,
                            Intent(
                                this,
                                this::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                            PendingIntent.FLAG_MUTABLE
                        )
                    } else {
                        PendingIntent.getActivity(
                            this, 0, Intent(
                                this,
                                this::class.java
                            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
                        )
                    }
            }
            failureDialog?.dismiss()
            scanDialog?.dismiss()
            // Any tag TagProvider still holds is closed before this screen receives its own in
            // onNewIntent.
            TagProvider.closeTag()
        }

        // Only a true value shows the success dialog; false is ignored.
        viewModel.state.nfcCompleted.observe(this) { done: Boolean ->
            if (done) {
                showSuccessDialog(true)
            }
        }

        // LiveData hands an observer the current value when it becomes active, so the value seeded
        // above also triggers handleInternetConnectionData, as well as every later change.
        viewModel.state.internetConnected.observe(this) { connected ->
            handleInternetConnectionData(connected)
        }

        viewModel.state.error.observe(this) {
            showError(it)
        }

        viewModel.state.progress.observe(this, FunctionObserver(NfcProgressLambda(this)))

        // Each emitted face bitmap starts one upload, and a null bitmap is ignored inside
        // uploadFaceImage.
        viewModel.state.faceImage.observe(this) { bitmap ->
            uploadFaceImage(bitmap)
        }

        viewModel.state.launchMrzScan.observe(this) { launch ->
            if (launch) {
                // Marks chip reading in nfcInput, then opens the MRZ screen for the same document.
                // This activity is not finished, so it remains underneath.
                viewModel.nfcInput().isChipReadLiveData.value = true
                val intent = Intent(this, NfcMRZActivity::class.java)
                intent.putExtra(getString(R.string.doc_key), viewModel.state.selectedDocument.value)
                startActivity(intent)
            }
        }

        // observeForever is not bound to this activity's lifecycle, so onDestroy removes the
        // observer; while the screen is hidden, showFailureDialog's isActive check does nothing.
        failureObserver = Observer<ScanDocumentResult.ScanDocumentResponse> {
            // An empty error string never matches "card" in showFailureDialog, so the dialog falls
            // through to the passport or generic text chosen by selectedDocument.
            if (it.isFailed) {
                showFailureDialog("")
            }
        }.also { session.verificationResult.observeForever(it) }


        // Back presses never finish directly: they open the confirmation dialog, and only its Yes
        // button leaves the screen.
        onBackPressedDispatcher.addCallback(this) {
            showBackDialog()
        }
    }

    /**
     * Reached through the SINGLE_TOP PendingIntent while foreground dispatch is enabled, with the
     * discovered Tag in EXTRA_TAG.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        logger.debug("onNewIntent: ")
        TagProvider.closeTag()
        // API 33 added the typed getParcelableExtra overload, and older versions use the untyped
        // one.
        val tag: Tag? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag::class.java)
        } else {
            intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
        }
        if (tag != null) {
            // IsoDep.get returns null for a tag without ISO-DEP support. A missing tag leaves
            // TagProvider untouched after the close above, yet readTag is still called with null.
            TagProvider.setTag(IsoDep.get(tag))
        }
        println("Got new intent!")
        // Clears any sheet or failure dialog from an earlier attempt before readTag builds a new
        // sheet.
        failureDialog?.dismiss()
        scanDialog?.dismiss()

        readTag(tag)
    }

    fun handleInternetConnectionData(isConnected: Boolean) {
        logger.log("handleInternetConnectionData: $isConnected")
        if (!isConnected) {
            // The second argument tells the manager whether a dialog may still be shown: it is
            // false once the activity is finishing or destroyed. A true value shows nothing and
            // dismisses nothing here.
            InternetConnectionManager.instance.showDialogOnUiThread(this, !isFinishing && !isDestroyed)
        }
    }

    private fun readTag(tag: Tag?) {
        // consumeReady runs before reading starts, so a tag delivered while a read is underway
        // finds the flag not true and is ignored until something sets it again.
        if (true == viewModel.nfcInput().readyToRead().value) {
            viewModel.nfcInput().consumeReady()
            // The sheet is built only while the screen is visible, but the read below starts
            // either way.
            if (isActive) {
                scanDialog = Dialog(this).also { dialog ->

                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                    // Inflate the bottom sheet binding directly
                    val sheetBinding = BottomSheetBinding.inflate(dialog.layoutInflater)
                    dialog.setContentView(sheetBinding.root)

                    // When the stored language is "ar", the bar is turned 180 degrees so that it
                    // fills from the opposite side.
                    if (storage.language().equals("ar", ignoreCase = true)) {
                        sheetBinding.progressBar.rotation = 180f
                    }
                    // The progress fields now point to this new sheet, so setMrtdProgress updates
                    // only the newest one.
                    mrtdProgressBar = sheetBinding.progressBar
                    percentageText = sheetBinding.txtDialogPercentage

                    // Apply dynamic sizes
                    sheetBinding.root.setPadding(
                        dimens.scaleSpacing(16),
                        dimens.scaleSpacing(16),
                        dimens.scaleSpacing(16),
                        dimens.scaleSpacing(16)
                    )
                    sheetBinding.progressBar.layoutParams.width = dimens.scaleWidth(200)
                    sheetBinding.progressBar.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    (sheetBinding.progressBar.layoutParams as LinearLayout.LayoutParams).setMargins(0, dimens.scaleSpacing(8), 0, 0)
                    sheetBinding.progressBar.requestLayout()

                    sheetBinding.txtDialogPercentage.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens.scaleTextSize(16))
                    sheetBinding.txtScanning.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens.scaleTextSize(20))
                    sheetBinding.txtDialogDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens.scaleTextSize(16))

                    (sheetBinding.txtScanning.layoutParams as LinearLayout.LayoutParams).setMargins(0, dimens.scaleSpacing(24), 0, 0)
                    sheetBinding.txtScanning.requestLayout()

                    (sheetBinding.txtDialogDesc.layoutParams as LinearLayout.LayoutParams).setMargins(0, dimens.scaleSpacing(16), 0, dimens.scaleSpacing(28))
                    sheetBinding.txtDialogDesc.requestLayout()

                    // Set descriptive text
                    if (viewModel.state.selectedDocument.value!!.equals(getString(R.string.e_passport), ignoreCase = true)) {
                        sheetBinding.txtDialogDesc.text = getString(R.string.dialog_dontmove_pass)
                    } else {
                        sheetBinding.txtDialogDesc.text = getString(R.string.dialog_dontmove)
                    }

                    // Show dialog
                    dialog.show()
                    // With cancelling disabled, back and outside touches cannot close the sheet.
                    // Only success, failure, a new tag, skip or finishing dismisses it.
                    dialog.setCancelable(false)

                    dialog.window!!.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
                    dialog.window!!.setGravity(Gravity.BOTTOM)
                }
            }

            // The read path depends on nfcInput's documentType, not on selectedDocument. An
            // e-passport goes to readEPassport with the raw tag, even a null one, without the BAC
            // fields checked below.
            if (viewModel.nfcInput().documentType().value!!.equals(getString(R.string.e_passport), ignoreCase = true)) {

                viewModel.readEPassport(tag)
            } else {

                // Every one of the three MRZ fields must be non-empty and TagProvider must hold an
                // IsoDep. Otherwise nothing is read, even though the sheet is showing and the
                // ready flag has been consumed.
                if (viewModel.nfcInput().documentNumber().value!!.isNotEmpty() &&
                    viewModel.nfcInput().dateOfExpiry().value!!.isNotEmpty() &&
                    viewModel.nfcInput().dateOfBirth().value!!.isNotEmpty()
                ) {

                    if (TagProvider.getTag() != null) {
                        // The BacKey arguments are ordered document number, date of birth, date of
                        // expiry, all taken from nfcInput.
                        val bacKey = BacKey(
                            viewModel.nfcInput().documentNumber().value!!,
                            viewModel.nfcInput().dateOfBirth().value!!,
                            viewModel.nfcInput().dateOfExpiry().value!!
                        )
                        logger.log("readPassport: $bacKey")
                        // NFC state is reset immediately before readPassport, so the new read
                        // starts without leftovers from an earlier attempt.
                        viewModel.resetNfcState()
                        viewModel.readPassport(
                            TagProvider.getTag(),
                            bacKey
                        )
                    }
                }
            }
        }
    }

    /**
     * Decodes the camera face from ScanSession.appConfig.faceImage. A null array fails at !!, and
     * undecodable bytes give a null bitmap that fails in createScaledBitmap. Either error is
     * caught and only printed, and the skip button is still wired afterwards.
     */
    private fun loadScannedImage() {
        binding!!.layoutHeader.btnBack.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        try {
            val matrix = Matrix()
            matrix.postRotate(90f)
            val bm = BitmapFactory.decodeByteArray(
                ScanSession.appConfig.faceImage,
                0,
                ScanSession.appConfig.faceImage!!.size
            )
            // Scaling ignores the aspect ratio: for example, a 1000x1500 image becomes 2048x2048.
            // It is then rotated 90 degrees, which leaves a square bitmap at 2048x2048.
            val scaled = Bitmap.createScaledBitmap(bm, 2048, 2048, true)
            val bitmap = Bitmap.createBitmap(scaled, 0, 0, scaled.width, scaled.height, matrix, true)
            val image = findViewById<View>(R.id.imageview) as ImageView
            image.setImageBitmap(bitmap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Skipping marks NfcSkipState, closes both dialogs and asks the view model to skip. Unlike
        // the back dialog's Yes, it sends no onSDKExit callback.
        binding!!.txtSkip.setOnClickListener {
            NfcSkipState.instance.isNfcSkipped = true
            failureDialog?.dismiss()
            scanDialog?.dismiss()
            viewModel.skipNfc()
            finish()
        }
    }


    /**
     * A null bitmap, or a failed compression that yields no file, sends no request. The access
     * token (SessionValues.accessToken) must be set, or the call throws.
     */
    private fun uploadFaceImage(faceImage: Bitmap?) {
        // Convert Bitmap to File
        faceImage?.let { bitmap ->
            val file: File? = ScanSession.appConfig.compressImageToFile(
                bitmap,
                applicationContext
            )

            // Prepare MultipartBody.Part from File
            val multipartBody = file?.let {
                // The file is sent as one multipart part named "file" under its own file name.
                val requestBody = it.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                MultipartBody.Part.createFormData("file", it.name, requestBody)
            }

            // Check for null before calling the upload API
                multipartBody?.let {
                    // The upload is tagged with the NFC_IMAGE artifact type. This method does not
                    // handle its result.
                    session.uploadArtifact(
                        SessionValues.accessToken!!,
                        SessionValues.appKey,
                        multipartBody,
                        ArtifactType.NFC_IMAGE.type
                    )
                }
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Null intent filters and tech lists make foreground dispatch deliver every discovered
            // tag to this activity while it is in front. Any exception is swallowed apart from a
            // printed line.
            if (nfcAdapter != null && nfcPendingIntent != null) {
                nfcAdapter!!.enableForegroundDispatch(this, nfcPendingIntent, null, null)
            }
        } catch (x: Exception) {
            println("onResume error")
        }
    }

    override fun onPause() {
        super.onPause()

        // Android requires foreground dispatch to be disabled before onPause returns, so it runs
        // on every pause, not only when finishing.
        nfcAdapter?.disableForegroundDispatch(this)
        // State is reset and the sheet dismissed only when leaving for good. A plain pause keeps
        // both, for a return through onResume.
        if (isFinishing) {
            isActive = false
            viewModel.resetNfcState()
            if (scanDialog != null && scanDialog!!.isShowing) {
                scanDialog!!.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        InternetConnectionManager.instance.unregisterConnectivityManager(this)

        // Disposing stops the scanner's running subscriptions. Once disposed, a
        // CompositeDisposable disposes anything added later at once, so this container cannot be
        // reused after this screen is gone.
        val disposables: CompositeDisposable = viewModel.scanner.disposables
        if (!disposables.isDisposed) {
            disposables.dispose()
            disposables.clear()
        }

        isActive = false
        viewModel.resetNfcState()
        // Without this removal, the observeForever observer would keep this destroyed activity
        // reachable from the session view model.
        failureObserver?.let { session.verificationResult.removeObserver(it) }
    }

    override fun onStart() {
        super.onStart()
        // Visible again: the dialog methods show their dialogs again.
        isActive = true
    }

    override fun onStop() {
        super.onStop()

        // After onStop, isActive is false (until onStart), so the dialog methods show nothing
        // while the screen is hidden.
        isActive = false
        // Every stop discards the current read state. A read cut short by leaving the screen
        // therefore starts over from the reset state on return.
        viewModel.resetNfcState()
    }

    /**
     * A false value does nothing. A true one replaces the scan sheet with a bottom dialog that
     * plays the completion animation once.
     */
    internal fun showSuccessDialog(value: Boolean) {
        if (value) {
            if (isFinishing || !isActive) return

            // Dismiss scanDialog if showing
            if (scanDialog != null && scanDialog!!.isShowing) {
                scanDialog!!.dismiss()
            }

            // Sets the stored progress views to 100 and "100%" before the success dialog opens.
            setMrtdProgress(100)

            if (isActive) {
                // Inflate the new binding
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

                val successBinding = SuccessDialogBinding.inflate(dialog.layoutInflater)
                dialog.setContentView(successBinding.root)

                // Apply dynamic sizes and margins
                successBinding.root.setPadding(
                    dimens.scaleSpacing(16),
                    dimens.scaleSpacing(16),
                    dimens.scaleSpacing(16),
                    dimens.scaleSpacing(16)
                )

                // Successful scan image
                successBinding.imgScanComplete.layoutParams.width = dimens.scaleWidth(56)
                successBinding.imgScanComplete.layoutParams.height = dimens.scaleHeight(56)
                (successBinding.imgScanComplete.layoutParams as LinearLayout.LayoutParams)
                    .setMargins(0, dimens.scaleSpacing(8), 0, 0)
                successBinding.imgScanComplete.requestLayout()

                successBinding.txtScanCompleted.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    dimens.scaleTextSize(24)
                )
                (successBinding.txtScanCompleted.layoutParams as LinearLayout.LayoutParams)
                    .setMargins(0, dimens.scaleSpacing(16), 0, dimens.scaleSpacing(28))
                successBinding.txtScanCompleted.requestLayout()

                // Start animation
                successBinding.imgScanComplete.setAnimation(R.raw.scan_completed)
                // The animation plays a single time, and the listener added next reacts to its
                // end.
                successBinding.imgScanComplete.playAnimation()
                // The dialog closes and the result is handed on when the completion animation
                // ends.
                successBinding.imgScanComplete.addAnimatorListener(NfcAnimationEndListener(dialog, this))


                // Show the dialog
                dialog.show()
                // Not cancelable: the user cannot dismiss it, so it stays until the completion
                // animation ends.
                dialog.setCancelable(false)
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
                dialog.window!!.setGravity(Gravity.BOTTOM)
            }

        }
    }

    /**
     * Confirms leaving the NFC step. Yes dismisses the dialog, reports
     * VerifySDKExitStep.NfcCancelled to the SDK callback if one is set, cancels NFC in the view
     * model and finishes. No only dismisses the dialog.
     */
    fun showBackDialog() {
        val dialog = Dialog(this@NfcActivity)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val dialogView = BackDialogBinding.inflate(dialog.layoutInflater)
            dialog.setContentView(dialogView.root)

            (dialogView.txtExitTitle.layoutParams as LinearLayout.LayoutParams)
                .setMargins(
                    dimens.scaleSpacing(16),
                    dimens.scaleSpacing(16),
                    dimens.scaleSpacing(16),
                    0
                )
            dialogView.txtExitTitle.requestLayout()

            dialogView.cardExitDialog.layoutParams.width = dimens.scaleWidth(280)
            dialogView.cardExitDialog.requestLayout()

            // The card's corner radius is scaled like the other sizes, so the dialog keeps its
            // proportions across screen densities.
            dialogView.cardExitDialog.radius = dimens.scaleRadius(14)

            dialogView.txtExitTitle.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                dimens.scaleTextSize(18)
            )

            dialogView.txtExitDesc.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                dimens.scaleTextSize(14)
            )

            dialogView.txtNo.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                dimens.scaleTextSize(16)
            )
            dialogView.txtYes.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                dimens.scaleTextSize(16)
            )

            (dialogView.txtExitDesc.layoutParams as LinearLayout.LayoutParams)
                .setMargins(
                    dimens.scaleSpacing(16),
                    dimens.scaleSpacing(16),
                    dimens.scaleSpacing(16),
                    dimens.scaleSpacing(16)
                )
            dialogView.txtExitDesc.requestLayout()

            val margin12 = dimens.scaleSpacing(12)

            (dialogView.txtNo.layoutParams as LinearLayout.LayoutParams)
                .setMargins(0, margin12, 0, margin12)
            dialogView.txtNo.requestLayout()

            (dialogView.txtYes.layoutParams as LinearLayout.LayoutParams)
                .setMargins(
                    dimens.scaleSpacing(24),
                    margin12,
                    dimens.scaleSpacing(16),
                    margin12
                )
            dialogView.txtYes.requestLayout()

            dialogView.txtExitTitle.typeface =
                ResourcesCompat.getFont(applicationContext, R.font.pingmedium)
            dialogView.txtExitDesc.typeface =
                ResourcesCompat.getFont(applicationContext, R.font.regular)
            dialogView.txtExitTitle.text = getString(R.string.back_dialog_header)
            dialogView.txtExitDesc.text = getString(R.string.back_dialog_title)
            dialogView.txtYes.setOnClickListener {
                dialog.dismiss()
                // The callback is optional, and with none registered only cancelNfc and finish
                // take effect.
                VerifySDKManager.getInstance().callback?.onSDKExit(VerifySDKExitStep.NfcCancelled)
                viewModel.cancelNfc()

                finish()
            }
            dialogView.txtNo.setOnClickListener { dialog.dismiss() }
            dialog.show()
            // Not cancelable, so back and outside touches leave it open and only the two buttons
            // close it.
            dialog.setCancelable(false)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

    }

    /**
     * A null error is dropped. runOnUiThread runs at once when already on the main thread and
     * posts otherwise, so showFailureDialog always runs on the UI thread.
     */
    internal fun showError(error: String?) {
        Log.d("NfcActivity", "showError: $error")
        error?.let {
            runOnUiThread {
                Log.d("TAG", "showError: $it")
                showFailureDialog(it)
            }
        }
    }

    /**
     * A value of 0 is ignored. Otherwise both the bar and the text are set, for example 45 gives
     * progress 45 and "45%", but only after a scan sheet exists.
     */
    internal fun setMrtdProgress(progress: Int) {
        Log.d("NfcActivity", "setMRTDProgressBarPercentage: $progress")
        if (progress != 0) {
            runOnUiThread {
                if (mrtdProgressBar != null && percentageText != null) {
                    mrtdProgressBar!!.progress = progress
                    percentageText!!.text = "$progress%"
                }
            }
        }
    }

    fun showFailureDialog(error: String?) {
        // A failure reported while the screen is hidden is dropped entirely, without showing a
        // dialog or counting towards failureCount.
        if (!isActive) return
        failureDialog?.dismiss()

        // Ends the flow instead of showing another dialog when failureCount has reached the retry
        // limit. A null SessionValues.maxRetries counts as 3, and a limit of 0 never ends it, so
        // retries are then unlimited. For example, with maxRetries 2 the first two failures show
        // the dialog, and the third, with failureCount 2, skips NFC and finishes.
        if ((failureCount >= (SessionValues.maxRetries ?: 3) && (SessionValues.maxRetries != 0)  )) {
            // Reaching the limit marks NFC as skipped, sets the stored retries-reached flag, and
            // sets hasFrontside and hasFace before handing over to skipNfc.
            ScanSession.appConfig.apply {
                nfcMaxRetriesReached = true

                NfcSkipState.instance.isNfcSkipped = true
                hasFrontside = true
                hasFace = true
            }
            failureDialog?.dismiss()
            scanDialog?.dismiss()
            viewModel.skipNfc()

            finish()
            return
        }
        // The count rises only when a dialog is actually shown, so it equals the number of failure
        // dialogs opened so far.
        failureCount++

        // Build the failure dialog
        Dialog(this).also { dialog ->
            failureDialog = dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // inflate with View Binding
            val b = NfcFailureBinding.bind(
                dialog.layoutInflater.inflate(R.layout.dialog_failure_nfc, null, false)
            )

            dialog.setContentView(b.root)

            // Apply dynamic padding/margins/size to views from Binding
            val density = dimens
            val paddingDetails = density.scaleSpacing(16)
            b.layoutContainer.setPadding(paddingDetails, paddingDetails, paddingDetails, paddingDetails)

            b.imgFailure.layoutParams.width = density.scaleWidth(56)
            b.imgFailure.layoutParams.height = density.scaleHeight(56)

            b.imgFirstHint.layoutParams.width = density.scaleWidth(20)
            b.imgFirstHint.layoutParams.height = density.scaleHeight(20)

            b.animFailure.layoutParams.width = density.scaleWidth(145)
            b.animFailure.layoutParams.height = density.scaleHeight(145)
            (b.animFailure.layoutParams as LinearLayout.LayoutParams).setMargins(
                0, density.scaleSpacing(24), 0, density.scaleSpacing(18)
            )

            b.imgSecondHint.layoutParams.width = density.scaleWidth(20)
            b.imgSecondHint.layoutParams.height = density.scaleHeight(20)

            (b.imgFailure.layoutParams as LinearLayout.LayoutParams).setMargins(0, density.scaleSpacing(8), 0, 0)

            b.txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.scaleTextSize(20))
            (b.txtTitle.layoutParams as LinearLayout.LayoutParams).setMargins(0, density.scaleSpacing(24), 0, 0)

            b.txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.scaleTextSize(16))
            (b.txtDesc.layoutParams as LinearLayout.LayoutParams).setMargins(
                density.scaleSpacing(6), density.scaleSpacing(16), 0, 0
            )

            b.txtHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.scaleTextSize(16))

            b.animFailure.apply {
                setAnimation(R.raw.nfc_read_failed)
                // The failure animation loops for as long as the dialog is open.
                repeatCount = LottieDrawable.INFINITE
                playAnimation()
            }

            // update text based on error
            when {
                // An error of exactly "card", ignoring case, takes precedence over the document
                // type. It hides the title and animation and shows the wrong-MRZ text instead.
                error.equals("card", ignoreCase = true) -> {
                    b.txtTitle.visibility = View.GONE
                    b.animFailure.visibility = View.GONE
                    b.txtDesc.text = resources.getString(R.string.mrz_wrong)
                }
                // The document branch requires selectedDocument to hold a value, or the !! throws.
                viewModel.state.selectedDocument.value!!
                    .equals(getString(R.string.e_passport), ignoreCase = true) -> {
                    b.txtDesc.text = resources.getString(R.string.passport_scan_not_complete_desc)
                }
                else -> {
                    b.txtDesc.text = resources.getString(R.string.scan_not_complete_desc2)
                }
            }

            // Apply other margin/padding
            (b.txtHint.layoutParams as LinearLayout.LayoutParams).setMargins(
                density.scaleSpacing(6),
                density.scaleSpacing(16),
                0,
                0
            )

            (b.imgFirstHint.layoutParams as LinearLayout.LayoutParams).setMargins(
                0,
                density.scaleSpacing(16),
                0,
                0
            )

            (b.imgSecondHint.layoutParams as LinearLayout.LayoutParams).setMargins(
                0,
                density.scaleSpacing(16),
                0,
                0
            )

            (b.btnOk.layoutParams as LinearLayout.LayoutParams).setMargins(
                0,
                density.scaleSpacing(16),
                0,
                density.scaleSpacing(12)
            )

            // Padding for OK button container
            val okPadding = density.scaleSpacing(12)
            b.txtOk.setPadding(0, okPadding, 0, okPadding)
            b.btnOk.radius = density.scaleRadius(8)

            // TextSize for OK text
            b.txtOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, density.scaleTextSize(16))

            // On click => reset and dismiss


            b.btnOk.setOnClickListener {
                // OK resets and closes the dialogs but keeps failureCount, so each later failure
                // moves one step closer to the limit.
                resetAndDismiss(it)
            }

            dialog.show()
            dialog.setCancelable(false)
            dialog.window!!.run {
                setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes.windowAnimations = R.style.DialogAnimation
                setGravity(Gravity.BOTTOM)
            }

            // The scan sheet is dismissed only after the failure dialog is showing, so the failure
            // dialog replaces it directly.
            scanDialog?.dismiss()
        }
    }

    /**
     * Closes both dialogs and resets the NFC state, ready for another tap. failureCount is not
     * touched here.
     */
    private fun resetAndDismiss(v: View) {

        // Dismiss any dialogs
        failureDialog?.dismiss()
        scanDialog?.dismiss()

        viewModel.resetNfcState()

    }

    /**
     * Shows the in-layout hint with the not-supported panel and its text. Its button only hides
     * the hint again, so skip and back remain the ways forward.
     */
    private fun showNfcNotSupported() {
        binding?.nfcDialogTurnon?.let {
            it.layoutContainer.visibility  = View.VISIBLE
            it.layoutNotSupported.visibility  = View.VISIBLE
            it.txtDesc.text        = this.getString(R.string.nfc_not_supported_desc)
            it.txtOk.text     = this.getString(R.string.nfc_not_enabled_btn_ok)
            it.btnOk.setOnClickListener { v ->
                hideSettingsHint(v)
            }
        }
    }

    /**
     * Reuses the same hint container without the not-supported panel. Its button opens the NFC
     * settings.
     */
    private fun showNfcDisabled() {
        binding?.nfcDialogTurnon?.let {
            it.layoutContainer.visibility = View.VISIBLE
            it.btnOk.setOnClickListener { v ->
                openNfcSettings(v)
            }
        }
    }

    private fun hideSettingsHint(v: View) {
        binding?.nfcDialogTurnon?.layoutContainer?.visibility = View.GONE
    }

    private fun openNfcSettings(v: View) {
        // Launching through settingsLauncher means the adapter is fetched again on return. The
        // hint is hidden at once, and that callback shows it again if NFC is still off or missing.
        val intent = Intent(Settings.ACTION_NFC_SETTINGS)
        settingsLauncher.launch(intent)

        binding?.nfcDialogTurnon?.layoutContainer?.visibility = View.GONE
    }
}
