/*
 * Reads an emulated passport chip through NfcActivity and checks what follows. setUp starts a
 * backend, initializes the SDK and fills the session with the MRZ fields that a passport scan
 * would leave there, and BAC reads the chip with them. tap hands the activity a discovered-tag
 * intent the way foreground dispatch does, and SdkHost.awaitMain waits for the read, the dialogs
 * and the finish. The tests cover a good read with its upload, turning NFC on in settings,
 * repeated BAC failures with a chip from another document until the retry limit, and the skip and
 * back controls. tearDown removes the security provider the reader installs.
 */
package rentabex.verify.sdk.ui

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import app.passport.ArtifactType
import app.passport.ListenerRegistry
import app.passport.ScanSession
import app.viewmodel.ScanDocumentViewModel
import data.NfcSkipState
import data.SessionValues
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNfcAdapter
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdkNew.R
import stubs.backend.BackendServer
import stubs.nfc.BacChipEmulator
import stubs.nfc.EmulatedIsoDepShadow
import org.spongycastle.jce.provider.BouncyCastleProvider
import testsupport.SdkHost
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.security.Security
import java.time.Duration
import javax.imageio.ImageIO

/** NfcActivity reads a passport chip (the chip stand-in) with BAC from the scanned MRZ. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EmulatedIsoDepShadow::class])
class NfcActivityTest {
    /**
     * Two 44-character MRZ lines joined. setUp splits them at index 44, and the session number and
     * dates must agree with the second line for BAC to succeed.
     */
    private val mrz = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<" +
        "L898902C36UTO7408122F1204159ZE184226B<<<<<10"
    /**
     * Same first line as mrz but a different second line, so the session's number and dates do not
     * open this chip.
     */
    private val otherMrz = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<" +
        "X123456786UTO7408122F1204159ZE184226B<<<<<18"
    /**
     * A getter, so every use reads the application of the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private var server: BackendServer? = null
    private val exits = mutableListOf<VerifySDKExitStep>()

    @Before
    fun setUp() {
        // Robolectric marks windows hidden unless told otherwise; Lottie plays only in a visible window.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        server = SdkHost.startBackend()
        // check makes setUp throw, so every test fails at once if initialize does not succeed.
        check(SdkHost.initialize().first)
        VerifySDKManager.getInstance().callback = object : VerifySDKCallback {
            override fun onSDKExit(step: VerifySDKExitStep) { exits += step }
        }
        // What the passport scan (MrzScanHandler.publishScanResult) leaves in the session.
        ScanSession.appConfig.apply {
            // surname is given substring(44), which is the whole second MRZ line.
            firstMrzLine = mrz.substring(0, 44); surname = mrz.substring(44)
            mrzDocumentNumber = "L898902C3"; mrzBirthDate = "740812"; mrzExpiryDate = "120415"
        }
        // Cleared so the tests can wait for a successful read to set it again.
        ListenerRegistry.listener = null
        NfcSkipState.instance.isNfcSkipped = false
    }

    @After
    fun tearDown() {
        SdkHost.reset(server)
        System.clearProperty("robolectric.areWindowsMarkedVisible")
        // PassportReader puts SpongyCastle first among the JVM-wide providers; on this JVM host it
        // then loads the default PKCS12 trust store (no password) and breaks later HTTP clients.
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME)
    }

    private fun face(): ByteArray {
        val image = BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB)
        // Writes red as 2x and green as 2y with no blue, for example pixel (50, 10) becomes red
        // 100 and green 20; it is then JPEG-encoded as the chip's face.
        for (x in 0 until 100) for (y in 0 until 100) image.setRGB(x, y, (x * 2 shl 16) or (y * 2 shl 8))
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    /**
     * The intent carries the e_passport string under doc_key, as the main screen sends it.
     */
    private fun open(): ActivityController<NfcActivity> = Robolectric.buildActivity(
        NfcActivity::class.java,
        Intent(app, NfcActivity::class.java).putExtra(app.getString(R.string.doc_key), app.getString(R.string.e_passport))
    ).setup()

    /** Foreground dispatch delivering a discovered tag. */
    private fun tap(controller: ActivityController<NfcActivity>, chip: BacChipEmulator) {
        // newIntent delivers the tag through onNewIntent on the running activity, as foreground
        // dispatch does.
        controller.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, chip.tag()))
    }

    /**
     * Null when no dialog is shown or the dialog lacks that view, so awaitMain keeps waiting.
     */
    private fun dialogText(id: Int): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(id)?.text?.toString()

    /**
     * Takes the next started intent off the application's queue, so each call sees a newer launch.
     */
    private fun nextScreen() = shadowOf(app).nextStartedActivity?.component?.className

    @Test
    fun passportChipIsReadWithTheScannedMrzAndTheFlowGoesOn() {
        val controller = open()
        // Counts uploads before the tap, so the wait below needs at least one new upload.
        val uploadsBefore = server!!.uploads()
        tap(controller, BacChipEmulator(mrz, face()))

        SdkHost.awaitMain { ListenerRegistry.listener != null && server!!.uploads() > uploadsBefore }
        val fields = ListenerRegistry.listener!!.fields
        // The number matches the session value, which shows the read used the scanned MRZ.
        assertEquals("L898902C3", fields.number)
        assertEquals("UTO", fields.nationality)
        assertEquals("FEMALE", fields.gender)
        assertNotNull(fields.photo)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtScanCompleted))
        assertNotNull(ScanSession.appConfig.getArtifact(ArtifactType.NFC_IMAGE))

        // The success animation (its composition loads in the background) ends: the chip read is
        // recorded and liveness comes next.
        SdkHost.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); controller.get().isFinishing }
        assertTrue(ScanSession.appConfig.nfcRead)
        assertTrue(nextScreen()!!.contains("Liveness", ignoreCase = true))
        assertTrue(controller.get().isFinishing)
    }

    /** NFC off: the user turns it on in settings (which answers RESULT_CANCELED) and comes back; a tap reads the chip. */
    @Test
    fun nfcTurnedOnInSettings_theChipIsReadOnReturn() {
        // The NFC hardware exists but is switched off, so the screen shows its turn-on prompt with
        // the OK button.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(app)).apply { setEnabled(false) }
        val controller = open()
        controller.get().findViewById<View>(R.id.btnOk)!!.performClick()
        val settings = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(Settings.ACTION_NFC_SETTINGS, settings.intent.action)
        // The screen is paused and stopped as if the settings app covered it, and NFC is switched
        // on while it is away.
        controller.pause().stop()
        adapter.setEnabled(true)
        shadowOf(controller.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        controller.restart().resume()
        // After the screen resumes, the adapter holds it as the dispatch target even though
        // settings answered RESULT_CANCELED.
        assertEquals(controller.get(), adapter.enabledActivity)

        tap(controller, BacChipEmulator(mrz, face()))
        SdkHost.awaitMain { dialogText(R.id.txtScanCompleted) != null }
        SdkHost.awaitMain { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); controller.get().isFinishing }
    }

    @Test
    fun chipOfAnotherDocumentFailsBacUntilTheRetryLimitThenGoesOn() {
        // A limit of 2 lets two BAC failures show the error dialog; the third tap then goes on
        // without a read.
        SessionValues.maxRetries = 2
        val controller = open()
        repeat(2) {
            tap(controller, BacChipEmulator(otherMrz, face()))
            // Each failure shows the mrz_wrong description in a dialog, and OK closes it.
            SdkHost.awaitMain { dialogText(R.id.txtDesc) == app.getString(R.string.mrz_wrong) }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk)!!.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Clears the recorded dialogs, so the next wait cannot match the dialog of this round.
            ShadowDialog.reset()
        }
        // Two failed rounds leave no listener set, so no chip data was published.
        assertEquals(null, ListenerRegistry.listener)
        // The third failure reaches the limit: NFC is skipped and liveness opens.
        tap(controller, BacChipEmulator(otherMrz, face()))
        SdkHost.awaitMain { controller.get().isFinishing }
        assertTrue(NfcSkipState.instance.isNfcSkipped)
        assertTrue(nextScreen()!!.contains("Liveness", ignoreCase = true))
    }

    @Test
    fun skipGoesOnToLivenessAndBackExitsWithNfcCancelled() {
        val skipped = open()
        skipped.get().findViewById<View>(R.id.txtSkip)!!.performClick()
        // Skipping marks NFC as skipped in the shared state and opens a liveness screen next.
        assertTrue(NfcSkipState.instance.isNfcSkipped)
        assertTrue(nextScreen()!!.contains("Liveness", ignoreCase = true))

        val left = open()
        val back = left.get().findViewById<TextView>(R.id.btnBack)!! // the header's back control, with its word
        assertEquals("Back", back.text.toString())
        back.performClick()
        // Confirming leave reports NfcCancelled to the host callback and finishes the screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtYes)!!.performClick()
        assertEquals(listOf(VerifySDKExitStep.NfcCancelled), exits)
        assertTrue(left.get().isFinishing)
        // Destroyed, the screens leave no observer on the shared verification result.
        listOf(skipped, left).forEach { it.pause().stop().destroy() }
        // The view model comes from Koin, so both screens share one instance and its LiveData must
        // lose both observers.
        assertFalse(GlobalContext.get().get<ScanDocumentViewModel>().verificationResult.hasObservers())
    }
}
