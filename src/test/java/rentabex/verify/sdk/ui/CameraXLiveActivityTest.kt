package rentabex.verify.sdk.ui

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import app.core.ScanDataReader
import app.passport.ArtifactType
import app.passport.LivenessConfig
import app.passport.ScanSession
import app.viewmodel.ScanViewModel
import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdkNew.R
import stubs.backend.BackendServer
import stubs.camera.CameraStandIn
import testsupport.SdkHost

/** A made-up passport held in front of the camera stand-in, as the SDK starts the scan screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn.AnalysisShadow::class, CameraStandIn.CaptureShadow::class])
class CameraXLiveActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: BackendServer? = null

    /**
     * Each test starts with one back camera, location granted and no session left over from an
     * earlier test.
     */
    @Before fun camera() {
        // As on a device, the activity's base context is an activity context (with a display) and
        // its window is shown (the scan's Lottie animations play only then); Robolectric does
        // neither unless told.
        System.setProperty("robolectric.createActivityContexts", "true")
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        CameraStandIn.reset()
        CameraStandIn.addCamera(app, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Clearing the session singleton keeps MRZ fields from an earlier scan from passing this
        // test's asserts.
        ScanSession.instance = null
    }

    @After fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        System.clearProperty("robolectric.areWindowsMarkedVisible")
        SdkHost.reset(server)
        // Glide's singleton (its caches and the card flip GIF already played) outlives the test.
        Glide.tearDown()
    }

    @Test fun passportFramesFillTheSessionAndUploadItsImages_aGlaringFrameIsRefusedFirst() {
        server = SdkHost.startBackend()
        assertTrue(SdkHost.initialize().first)
        // With NFC off, the OCR step leads straight on to liveness, which is asserted below.
        LivenessConfig.nfcEnabled = false
        var exit: VerifySDKExitStep? = null
        VerifySDKManager.getInstance().callback = object : VerifySDKCallback {
            override fun onSDKExit(step: VerifySDKExitStep) { exit = step }
        }
        val intent = Intent(app, CameraXLiveActivity::class.java)
            .putExtra(app.getString(R.string.doc_key), app.getString(R.string.e_passport))
        val controller = Robolectric.buildActivity(CameraXLiveActivity::class.java, intent).setup()
        val state = GlobalContext.get().get<ScanViewModel>()
        // A frame can be delivered only once analysis is bound.
        runUntil { CameraStandIn.readyForFrame() }

        // The glaring frame comes first and must be refused with the glare text before any clean
        // frame is accepted; rotation 0 because the picture is already upright.
        CameraStandIn.deliver(passportPage(glare = true), 0)
        runUntil { state.glareText.value == app.getString(R.string.glare) }

        val page = passportPage(glare = false)
        val session = ScanSession.appConfig
        // Up to 90 s: a frame is offered only when the camera will take one, until both the front
        // image and the OCR face have keys.
        runUntil(90) {
            if (CameraStandIn.readyForFrame()) CameraStandIn.deliver(page, 0)
            session.artifacts.containsKey(ArtifactType.FRONTSIDE_IMAGE) && session.artifacts.containsKey(ArtifactType.OCR_FACE_IMAGE)
        }
        assertEquals(false, state.isGlareActive.value)
        // These values are read back from the two MRZ lines passportPage draws; the dates are
        // YYMMDD as they appear in the second line.
        assertEquals("X47H20851", session.mrzDocumentNumber)
        assertEquals("880215", session.mrzBirthDate)
        assertEquals("310630", session.mrzExpiryDate)
        assertEquals("HADDAD LAYLA NOUR", session.mrzFullName)
        assertEquals("UTO", session.mrzNationality)
        assertEquals("F", session.gender)
        // The next step (liveness) was started.
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.contains("Liveness", ignoreCase = true))

        // Back on the scan screen reports OcrCancelled to the host.
        controller.get().onBackPressedDispatcher.onBackPressed()
        assertEquals(VerifySDKExitStep.OcrCancelled, exit)
    }

    @Test fun idCardFrontThenBackFillTheSessionAndUploadBothSides() {
        // The front's title is read in the window's top-left quarter; after the flip, the MRZ in its bottom half.
        val front = cardSide(listOf("SULTANATE OF OMAN", "IDENTITY", "CARD"), 28f, 720, 60)
        val back = cardSide(listOf("IDOMNA123456784<<<<<<<<<<<<<<<", "9001011M3001019OMN<<<<<<<<<<<8", "ALBALUSHI<<SALIM<AHMED<<<<<<<<"), 30f, 930, 55)
        val session = scanCard(DocumentType.OMAN_ID, R.string.id_card, front, back)
        assertEquals("A12345678", session.mrzDocumentNumber)
        assertEquals("900101", session.mrzBirthDate)
        assertEquals("300101", session.mrzExpiryDate)
        assertEquals("M", session.gender)
        assertEquals("ALBALUSHI  SALIM AHMED", session.mrzFullName)
        assertEquals("9001011M3001019OMN<<<<<<<<<<<8", session.surname)
        // The MRZ birth date 900101 is sent as the ISO date 1990-01-01.
        assertEquals("1990-01-01", ScanDataReader.createScan(emptyList()).dateOfBirth) // the birth date the submission sends
    }

    @Test fun qatarIdFrontTitleThenBackBarcodeGiveTheCardNumber() {
        // The title marks the session verified; then a CODE_128 in the card window's bottom-left is read.
        val front = cardSide(listOf("STATE OF QATAR", "RESIDENCY PERMIT"), 28f, 760, 60)
        val back = cardSide(listOf("QATAR"), 28f, 760, 60).also { frame ->
            val m = Code128Writer().encode("28463400017", BarcodeFormat.CODE_128, 320, 90)
            for (x in 0 until m.width) for (y in 0 until m.height)
                frame.setPixel(100 + x, 995 + y, if (m[x, y]) Color.BLACK.rgb else Color.WHITE.rgb)
        }
        val session = scanCard(DocumentType.QATARI_ID, R.string.qatar_id, front, back)
        assertTrue(session.isVerified)
        assertEquals("28463400017", session.mrzLine1)
        assertEquals("", session.mrzLine2)
        assertEquals(false, session.chipAuthSupported)
        // Analysis must take frames again after the barcode frame.
        runUntil { CameraStandIn.readyForFrame() } // the barcode's frame was closed: analysis goes on
        // LivenessConfig outlives the test, so the type is set back to OMAN_ID for whatever runs
        // next.
        LivenessConfig.documentType = DocumentType.OMAN_ID
    }

    /**
     * Opens the scan screen for an ID card as the SDK does, shows it [front] until the card is
     * turned over, then [back], until both sides reached the backend stand-in.
     */
    private fun scanCard(type: DocumentType, docKey: Int, front: Bitmap, back: Bitmap): ScanSession {
        server = SdkHost.startBackend()
        assertTrue(SdkHost.initialize().first)
        LivenessConfig.nfcEnabled = false
        LivenessConfig.documentType = type
        val intent = Intent(app, CameraXLiveActivity::class.java).putExtra(app.getString(R.string.doc_key), app.getString(docKey))
        Robolectric.buildActivity(CameraXLiveActivity::class.java, intent).setup()
        val state = GlobalContext.get().get<ScanViewModel>()
        runUntil { CameraStandIn.readyForFrame() }
        val session = ScanSession.appConfig
        runUntil(90) {
            // The side shown follows isSecondSide, so the back appears only after the screen asks
            // for the flip.
            if (CameraStandIn.readyForFrame()) CameraStandIn.deliver(if (state.isSecondSide.value == true) back else front, 0)
            session.artifacts.containsKey(ArtifactType.FRONTSIDE_IMAGE) && session.artifacts.containsKey(ArtifactType.BACKSIDE_IMAGE)
        }
        return session
    }

    /** Runs the main looper (with time passing, for animations) until [done]. */
    private fun runUntil(seconds: Long = 30, done: () -> Boolean) {
        // A wall-clock deadline. Each pass moves the looper clock 50 ms so animations advance, and
        // the sleep lets the analysis threads run.
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** A 900x1600 photo page: a face, a title and the MRZ (DejaVu Sans Mono), optionally a glare spot. */
    private fun passportPage(glare: Boolean): Bitmap {
        val w = 900; val h = 1600
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(235, 230, 215); g.fillRect(0, 0, w, h)
        g.color = Color(224, 172, 140); g.fillRect(60, 300, 240, 300)
        g.color = Color.BLACK; g.fillRect(110, 400, 30, 20); g.fillRect(220, 400, 30, 20); g.fillRect(130, 520, 100, 12)
        // The font is read from this host path; createFont throws if the file is absent, which
        // fails the test.
        val mono = Font.createFont(Font.TRUETYPE_FONT, File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"))
        g.font = mono.deriveFont(48f); g.drawString("PASSPORT", 330, 200)
        g.font = mono.deriveFont(30f)
        g.drawString("P<UTOHADDAD<<LAYLA<NOUR<<<<<<<<<<<<<<<<<<<<<", 30, 1300)
        g.drawString("X47H208517UTO8802152F3106305<<<<<<<<<<<<<<08", 30, 1360)
        // The glare is a white oval across the middle of the page.
        if (glare) { g.color = Color.WHITE; g.fillOval(250, 700, 400, 300) }
        g.dispose()
        // getRGB gives ARGB ints, copied row by row into an Android Bitmap of the same size.
        val px = img.getRGB(0, 0, w, h, null, 0, w)
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(px, 0, w, 0, 0, w, h) }
    }

    /** A 900x1600 frame with [lines] (DejaVu Sans Mono) at x 130, the first baseline at [y]. */
    private fun cardSide(lines: List<String>, size: Float, y: Int, step: Int): Bitmap {
        val w = 900; val h = 1600
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(235, 230, 215); g.fillRect(0, 0, w, h)
        g.color = Color.BLACK
        g.font = Font.createFont(Font.TRUETYPE_FONT, File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf")).deriveFont(size)
        lines.forEachIndexed { i, line -> g.drawString(line, 130, y + i * step) }
        g.dispose()
        val px = img.getRGB(0, 0, w, h, null, 0, w)
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { setPixels(px, 0, w, 0, 0, w, h) }
    }
}
