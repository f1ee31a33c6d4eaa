package rentabex.verify.sdk.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import app.callbacks.LivenessAction
import app.passport.ArtifactType
import app.passport.LivenessConfig
import app.passport.ScanSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNfcAdapter
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdkNew.R
import stubs.backend.BackendServer
import stubs.camera.CameraStandIn
import testsupport.SdkHost
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn.AnalysisShadow::class, CameraStandIn.CaptureShadow::class])
class LivenessTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: BackendServer? = null
    private val exits = mutableListOf<VerifySDKExitStep>()

    /** A face pose painted by the rule of stubs.vision.FaceRule. */
    private data class Pose(val face: Boolean = true, val eyeShift: Int = 0, val eyesOpen: Boolean = true, val smile: Boolean = false)

    @Before fun setUp() {
        // Windows hidden, as Robolectric has them (another test class may have left them marked visible).
        System.clearProperty("robolectric.areWindowsMarkedVisible")
        CameraStandIn.reset()
        CameraStandIn.addCamera(app, CameraCharacteristics.LENS_FACING_FRONT)
        // The session is shared across tests, so liveness results, retry flags, side flags and
        // artifacts are cleared before each one.
        ScanSession.appConfig.apply {
            livenessData = null; selfieImage = null; activeLivenessMaxRetriesReached = false; passiveLivenessMaxRetriesReached = false
            hasFrontside = false; hasBackside = false; hasFace = false; clearArtifacts()
        }
        LivenessConfig.livenessEnabled = true
        exits.clear()
        VerifySDKManager.getInstance().callback = object : VerifySDKCallback {
            override fun onSDKExit(step: VerifySDKExitStep) { exits += step }
        }
    }

    @After fun tearDown() = SdkHost.reset(server)

    private fun liveness(active: Boolean, passive: Boolean) {
        LivenessConfig.activeLivenessEnabled = active
        LivenessConfig.passiveLivenessEnabled = passive
    }

    /**
     * A 640x480 landscape front-camera frame: the upright 480x640 picture turned as a sensor at
     * 270 degrees gives it. Grey ground; a skin ellipse with dark eyes and mouth.
     */
    private fun frame(p: Pose): Bitmap {
        val px = IntArray(640 * 480)
        for (y in 0 until 480) for (x in 0 until 640) {
            // Frame pixel (x, y) takes upright pixel (y, 639 - x); for example, frame (0, 0) is
            // the upright picture's bottom-left (0, 639).
            val ux = y; val uy = 639 - x
            px[y * 640 + x] = upright(p, ux, uy)
        }
        return Bitmap.createBitmap(px, 640, 480, Bitmap.Config.ARGB_8888)
    }

    private fun upright(p: Pose, x: Int, y: Int): Int {
        val grey = 0xff808080.toInt(); val skin = 0xffe0ac8c.toInt(); val dark = 0xff000000.toInt()
        if (!p.face) return grey
        // Offsets from the face centre (240, 320), scaled by the semi-axes 90 and 110, so that
        // dx²+dy² ≤ 1 lies inside the ellipse.
        val dx = (x - 240) / 90.0; val dy = (y - 320) / 110.0
        for (ex in intArrayOf(200 + p.eyeShift, 280 + p.eyeShift)) {
            // Open eyes are 17x17 dark squares; closed ones shrink to the single row at y 280.
            val eh = if (p.eyesOpen) 8 else 1
            if (Math.abs(x - ex) <= 8 && Math.abs(y - 280) <= eh - (if (p.eyesOpen) 0 else 1)) return dark
        }
        // A smile widens the mouth from 37 to 101 px across, always 5 rows at y 378 to 382.
        val mouth = if (p.smile) 50 else 18
        if (Math.abs(x - 240) <= mouth && y in 378..382) return dark
        return if (dx * dx + dy * dy <= 1.0) skin else grey
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** An NFC device with NFC switched on (the feature first: without it NfcAdapter has no adapter). */
    private fun nfcOn() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    /** Frames of the poses in turn, [each] of each, as the camera delivers them (0 frames when unbound). */
    private fun show(vararg poses: Pose, each: Int = 12) {
        for (p in poses) {
            val bmp = frame(p)
            repeat(each) {
                val end = System.currentTimeMillis() + 3_000
                // Waits up to 3 s for analysis to want a frame; after that the frame is delivered
                // anyway.
                while (!CameraStandIn.readyForFrame() && System.currentTimeMillis() < end) { idle(); Thread.sleep(5) }
                CameraStandIn.deliver(bmp, 270)
                // Idling on both sides of the sleep lets results posted from analysis threads
                // reach the main thread before the next frame.
                idle(); Thread.sleep(20); idle()
            }
        }
    }

    private fun startLiveness(intent: Intent = Intent(app, LiveNessActivity::class.java)): ActivityController<LiveNessActivity> {
        // Robolectric marks windows hidden unless told otherwise, and Lottie plays (and ends, which
        // finishes the screen) only in a visible window. Only this screen's window is marked: drawing
        // the skip-NFC screen's endless loader under Robolectric's legacy canvas never ends.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true")
        // The finally clears the property even if setup throws, so it can't leak into screens
        // opened later.
        val c = try { Robolectric.buildActivity(LiveNessActivity::class.java, intent).setup() }
            finally { System.clearProperty("robolectric.areWindowsMarkedVisible") }
        idle()
        c.get().binding.lytStartRecording.performClick()
        idle()
        return c
    }

    /** Runs the main looper with its clock going (animations, timers) until [done] holds. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    private fun awaitFinished(a: Activity) = await { a.isFinishing }

    /** The job: the SDK opens the liveness screen from the skip-NFC screen; its image reaches the backend. */
    @Test fun passiveCaptureIsUploaded() {
        server = SdkHost.startBackend()
        assertTrue(SdkHost.initialize().first)
        liveness(active = false, passive = true)
        nfcOn()
        val document = byteArrayOf(1, 2, 3)
        ScanSession.appConfig.sodData = document
        val skip = Robolectric.buildActivity(SkipNfcLiveNessActivity::class.java,
            Intent(app, SkipNfcLiveNessActivity::class.java)).setup().get()
        idle()
        // The skip-NFC screen opens liveness for a result; its intent is reused, so the screen
        // gets the same extras.
        val launched = shadowOf(skip).nextStartedActivityForResult
        assertEquals(LiveNessActivity::class.java.name, launched.intent.component!!.className)

        val live = startLiveness(launched.intent).get()
        show(Pose())
        awaitFinished(live)
        assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
        assertNotNull(ScanSession.appConfig.livenessImage)
        assertSame(document, ScanSession.appConfig.sodData) // the document's image stays

        // Returning RESULT_OK to the skip-NFC screen makes it upload the passive image.
        shadowOf(skip).receiveResult(launched.intent, Activity.RESULT_OK, null)
        await { ScanSession.appConfig.getArtifact(ArtifactType.PASSIVE_LIVENESS_IMAGE) != null }
        assertNotNull(server!!.uploadedBytes(ScanSession.appConfig.getArtifact(ArtifactType.PASSIVE_LIVENESS_IMAGE)))
    }

    /** Active liveness: each action shown in turn is taken, then the selfie is captured and uploaded. */
    @Test fun activeActionsWalkAndSelfieIsUploaded() {
        server = SdkHost.startBackend()
        assertTrue(SdkHost.initialize().first)
        liveness(active = true, passive = false)
        val document = byteArrayOf(1, 2, 3)
        ScanSession.appConfig.sodData = document
        val live = startLiveness().get()
        val straight = Pose()
        // In the upright picture the turned head's eyes shift right (left turn) or left (right turn).
        show(straight, each = 14)
        // Fourteen straight frames give TURN_HEAD_LEFT as the first action asked.
        assertEquals(LivenessAction.TURN_HEAD_LEFT, live.currentAction)
        // Eyes shifted left mean a right turn, the wrong action, so TURN_HEAD_LEFT stays.
        show(Pose(eyeShift = -40))
        assertEquals(LivenessAction.TURN_HEAD_LEFT, live.currentAction)
        // Three frames of the asked pose are enough to advance to the next action.
        show(Pose(eyeShift = 40), each = 3)
        assertEquals(LivenessAction.TURN_HEAD_RIGHT, live.currentAction)
        show(Pose(eyeShift = -40), each = 3)
        assertEquals(LivenessAction.BLINK, live.currentAction)
        show(Pose(eyesOpen = false), each = 3)
        assertEquals(LivenessAction.SMILE, live.currentAction)
        show(Pose(smile = true), each = 3)
        awaitFinished(live)
        assertEquals(Activity.RESULT_OK, shadowOf(live).resultCode)
        assertNotNull(ScanSession.appConfig.selfieImage)
        assertSame(document, ScanSession.appConfig.sodData) // the document's image stays

        // Active liveness alone: the selfie is uploaded too.
        nfcOn()
        val skip = Robolectric.buildActivity(SkipNfcLiveNessActivity::class.java).setup().get()
        idle()
        val launched = shadowOf(skip).nextStartedActivityForResult
        shadowOf(skip).receiveResult(launched.intent, Activity.RESULT_OK, null)
        await { ScanSession.appConfig.getArtifact(ArtifactType.ACTIVE_LIVENESS_IMAGE) != null }
    }

    /** No face: the countdown runs out into the retry overlay; retry hides it and counts again. */
    @Test fun noFaceTimesOutIntoRetryOverlay() {
        liveness(active = false, passive = true)
        val live = startLiveness().get()
        // Faceless frames keep the overlay hidden until the countdown runs out.
        show(Pose(face = false), each = 3)
        assertEquals(View.GONE, live.binding.lyoutScanFail.visibility)
        // Once 11 s of looper time has passed, the retry overlay is shown and the timeout reads
        // 15000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(11, TimeUnit.SECONDS)
        assertEquals(View.VISIBLE, live.binding.lyoutScanFail.visibility)
        assertEquals(15000L, live.timeoutMillis)
        live.binding.btnRescanningDocuments.performClick()
        assertEquals(View.GONE, live.binding.lyoutScanFail.visibility)
        // A face then: the scan completes, and the session holds the one retry.
        show(Pose())
        awaitFinished(live)
        // The one retry click is counted in the session.
        assertEquals(1, ScanSession.appConfig.retryCount)
    }

    /** First launch without the camera permission: granted at the system prompt, the camera starts. */
    @Test fun cameraStartsWhenThePromptGrantsThePermission() {
        liveness(active = false, passive = true)
        // Denied at launch, so the screen must ask for the camera permission in onCreate.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val live = Robolectric.buildActivity(LiveNessActivity::class.java).setup().get()
        val request = shadowOf(live).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Robolectric shows no system prompt, so the grant is delivered to the screen by hand.
        live.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        await { CameraStandIn.readyForFrame() }
    }

    /** Back on the liveness screen, then Leave: the host hears LivenessCancelled. */
    @Test fun backGivesLivenessCancelled() {
        server = SdkHost.startBackend()
        liveness(active = false, passive = true)
        nfcOn()
        val skip = Robolectric.buildActivity(SkipNfcLiveNessActivity::class.java).setup().get()
        idle()
        val launched = shadowOf(skip).nextStartedActivityForResult
        val live = startLiveness(launched.intent).get()
        // Back opens a confirm dialog, and btnYes leaves the screen.
        live.onBackPressedDispatcher.onBackPressed()
        idle()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.btnYes)!!.performClick()
        idle()
        assertTrue(live.isFinishing)
        // The liveness screen's own result code goes back to the skip-NFC screen, which must
        // report LivenessCancelled just once and finish.
        shadowOf(skip).receiveResult(launched.intent, shadowOf(live).resultCode, null)
        idle()
        assertEquals(listOf(VerifySDKExitStep.LivenessCancelled), exits)
        assertTrue(skip.isFinishing)
    }
}
