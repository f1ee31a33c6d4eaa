package app.viewmodel

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.nfc.Tag
import android.nfc.tech.IsoDep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.core.NfcPassportReader
import app.core.PassportDataHandler
import app.nfc.BacKey
import app.passport.ListenerRegistry
import app.passport.LivenessConfig
import app.passport.PassportReader
import app.passport.ScanSession
import app.passport.SecurityProfile
import app.util.FaceImageStore
import data.NfcSkipState
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.sf.scuba.data.Gender
import org.jmrtd.lds.icao.MRZInfo
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R

/**
 * The NFC screen's state and chip reads: e-passports through PassportReader (JMRTD), ID cards
 * through NfcPassportReader; both report to the shared VerificationViewModel (nfcLiveData).
 */
@Suppress("UNCHECKED_CAST")
class NfcViewModel(
    internal val nfcLiveData: VerificationViewModel,
    private val application: Application,
    internal val passportReader: NfcPassportReader
) {
    /**
     * selectedDocument starts as the localised e-passport name, and isPassport compares against
     * that same string ignoring case. statusLiveData returns this same LiveData, not a copy.
     */
    inner class State {
        val selectedDocument = MutableLiveData(application.getString(R.string.e_passport))
        val statusLiveData: LiveData<String> get() = selectedDocument
        val internetConnected = MutableLiveData(true)
        val connectionHandled = MutableLiveData(false)
        /** True once a chip read succeeded (until resetNfcState). */
        val nfcCompleted: LiveData<Boolean> = nfcLiveData.captureInProgress as LiveData<Boolean>
        /**
         * These casts are unchecked because generics are erased, so they never fail here. A wrong
         * element type only fails where a value is read.
         */
        val error: LiveData<String?> = nfcLiveData.errorMessage as LiveData<String?>
        val progress: LiveData<Int> = nfcLiveData.progress as LiveData<Int>
        /** The chip's face once a read succeeded. */
        val faceImage: LiveData<Bitmap?> = nfcCompleted.map { done ->
            when {
                // A null as well as false gives no image, so nothing is shown before the first
                // post.
                done != true -> null
                // map recomputes only when nfcCompleted changes. The photo source follows the
                // document selected at that moment, not a later switch.
                isPassport() -> ListenerRegistry.listener?.documentFields?.photo
                else -> FaceImageStore.store.image
            }
        }
        val launchMrzScan = MutableLiveData(false)
    }

    inner class NfcInput {
        val isChipReadLiveData = MutableLiveData(false)
        /** False while a read runs (consumeReady until the read ends). */
        fun readyToRead(): LiveData<Boolean> = MutableLiveData(nfcLiveData.processing.value != true)
        /**
         * Every early return in readEPassport and readPassport sets processing back to false.
         */
        fun consumeReady() {
            nfcLiveData.processing.value = true
        }
        fun documentType(): LiveData<String> = state.selectedDocument
        fun documentNumber(): LiveData<String> = nfcLiveData.mrzDocumentNumber as LiveData<String>
        fun dateOfBirth(): LiveData<String> = nfcLiveData.dateOfBirth as LiveData<String>
        fun dateOfExpiry(): LiveData<String> = nfcLiveData.expiryDate as LiveData<String>
    }

    class Scanner {
        val disposables = CompositeDisposable()
    }

    /** NfcReadJob's report: hide() ends the progress (the read succeeded). */
    inner class NfcState {
        fun hide() = nfcLiveData.markCaptureInProgress()
        var progress: Int = 0
            set(value) { field = value; nfcLiveData.postProgress(value) }
        var result: String? = null
            set(value) { field = value; nfcLiveData.postErrorMessage(value) }
    }

    class TagReader { var mrzData: MRZInfo? = null }
    class Reader { val tagReader = TagReader() }
    class ScanFlow { val reader = Reader() }

    val state = State()
    private val input = NfcInput()
    val scanner = Scanner()
    val nfcState = NfcState()
    val scanFlow = ScanFlow()

    fun nfcInput(): NfcInput = input

    private fun isPassport() =
        state.selectedDocument.value.equals(application.getString(R.string.e_passport), ignoreCase = true)

    /** Reads an e-passport with BAC from the scanned MRZ; without MRZ data the MRZ is scanned first. */
    fun readEPassport(tag: Tag?) {
        // An empty string counts as missing, just like null.
        val number = input.documentNumber().value
        val birth = input.dateOfBirth().value
        val expiry = input.dateOfExpiry().value
        if (tag == null || number.isNullOrEmpty() || birth.isNullOrEmpty() || expiry.isNullOrEmpty()) {
            nfcLiveData.processing.value = false
            // A tag without MRZ data asks for the MRZ scan. Without a tag, only processing is
            // cleared.
            if (tag != null) state.launchMrzScan.value = true
            return
        }
        // BAC derives its key from the document number, birth date and expiry only, so the other
        // fields hold fixed values.
        val mrzInfo = MRZInfo("P", "<<<", "", "", number, "<<<", birth, Gender.UNSPECIFIED, expiry, "")
        scanFlow.reader.tagReader.mrzData = mrzInfo
        val handler = PassportDataHandler(passportReader, mrzInfo)
        // Holding the Disposable here lets cancelNfc's clear() dispose of the read.
        scanner.disposables.add(
            PassportReader.startReading(handler, mrzInfo, tag,
                SecurityProfile(emptySet<Any>(), emptyList<Any>(), emptyList<Any>()), application)
        )
    }

    /** Reads an ID card chip with the BAC key (NfcReadJob on the IO dispatcher). */
    fun readPassport(isoDep: IsoDep?, bacKey: BacKey) {
        if (isoDep == null) {
            nfcLiveData.processing.value = false
            return
        }
        // This scope is not tied to a lifecycle. cancelNfc only clears disposables, so it does not
        // stop this coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            NfcReadJob(this@NfcViewModel, isoDep, bacKey).read()
        }
    }

    /** Clears the last read's outcome (progress sheet, success, error) for a new tap. */
    fun resetNfcState() {
        nfcLiveData.reset()
        // setValue must run on the main thread. Progress goes back to 0 so the sheet starts from
        // zero on the next tap.
        nfcLiveData.progress.value = 0
    }

    /** NFC is skipped: the flow goes on to liveness. */
    fun skipNfc() {
        // The flag is set before the next activity starts, so that screen already sees it.
        NfcSkipState.instance.isNfcSkipped = true
        openNextStep()
    }

    fun cancelNfc() {
        scanner.disposables.clear()
        resetNfcState()
    }

    /** Opens the step after NFC: liveness (with its instructions when they are shown). */
    internal fun openNextStep() {
        // The instructions screen needs three things: instructions enabled, at least one liveness
        // mode, and no image in appConfig. Otherwise SkipNfcLiveNessActivity opens.
        val next = if (LivenessConfig.showInstructions &&
            (LivenessConfig.activeLivenessEnabled || LivenessConfig.passiveLivenessEnabled) &&
            !ScanSession.appConfig.hasAnyImage()
        ) LivenessInstructionActivity::class.java else SkipNfcLiveNessActivity::class.java
        val intent = Intent(application, next)
        // The extra carries the localised document name and may be null.
        intent.putExtra(application.getString(R.string.doc_key), state.selectedDocument.value)
        // NEW_TASK is required because startActivity is called on the Application context, not an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        application.startActivity(intent)
    }
}
