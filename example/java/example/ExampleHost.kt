// The example host app: plays the part of an Android app that embeds the SDK, and no more, under
// Robolectric (the Android host here). Run it with the README's command ("Example host"):
//   mvn -B -q test -Dtest=ExampleHost -Dexample.document=INTERNATIONAL_PASSPORT \
//     -Dexample.image=example/input/passport.png -Dexample.chip=example/input/chip.txt \
//     -Dexample.selfie=example/input/selfie [-Dexample.secret=wrong]
// (an ID card: -Dexample.back=IMAGE, its back side, shown once the scan asks for it).
// It starts the backend stand-in in-process, points the SDK's environment at it, sets `callback`,
// calls initialize() with the stand-in's key and secret, verify() for the document type given,
// then getVerificationResult() with the id it got, and prints every callback the SDK makes. The
// phone's parts are the stand-ins of stubs/: the camera shows the input images, the NFC chip holds
// the input chip data. Robolectric opens no screen by itself, so the example opens each screen the
// SDK starts and makes the user's taps on the SDK's own views. Named so that `mvn test` skips it.
package example

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.camera2.CameraCharacteristics
import android.location.Location
import android.location.LocationManager
import android.nfc.NfcAdapter
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.callbacks.LivenessAction
import app.passport.LivenessConfig
import app.viewmodel.ScanViewModel
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNfcAdapter
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.ui.CameraXLiveActivity
import rentabex.verify.sdk.ui.LiveNessActivity
import rentabex.verify.sdk.ui.LivenessInstructionActivity
import rentabex.verify.sdk.ui.MainScreen
import rentabex.verify.sdk.ui.NfcActivity
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R
import stubs.backend.BackendServer
import stubs.camera.CameraStandIn
import stubs.nfc.BacChipEmulator
import stubs.nfc.EmulatedIsoDepShadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraStandIn.AnalysisShadow::class, CameraStandIn.CaptureShadow::class, EmulatedIsoDepShadow::class])
class ExampleHost {
    private val app = RuntimeEnvironment.getApplication()
    private var stage = "start"
    private var answer: ScanDocumentResult.ScanDocumentResponse? = null
    private var exit: VerifySDKExitStep? = null

    private fun say(line: String) = println("example: $line")
    private fun arg(name: String): String = System.getProperty("example.$name") ?: error("missing -Dexample.$name=...")

    @Test fun run() {
        val settingsFile = "stubs/backend-settings.json"
        val settings = JsonParser.parseString(File(settingsFile).readText()).asJsonObject
        val server = BackendServer(settingsFile).start(0)
        say("backend stand-in at ${server.baseUrl()}")
        try {
            phone()
            host(server.baseUrl(), settings["sdkKey"].asString, System.getProperty("example.secret") ?: settings["sdkSecret"].asString)
        } catch (e: Throwable) {
            say("stopped at $stage: $e")
            throw e
        } finally {
            server.stop()
        }
    }

    /** The phone: activities with a display, a back and a front camera, NFC switched on, a location fix. */
    private fun phone() {
        System.setProperty("robolectric.createActivityContexts", "true") // an activity's context has a display
        CameraStandIn.addCamera(app, CameraCharacteristics.LENS_FACING_BACK)
        CameraStandIn.addCamera(app, CameraCharacteristics.LENS_FACING_FRONT)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
        locate(app)
    }

    /** The phone's GPS fix, as [context]'s location service tells it (each screen has a context of its own). */
    private fun locate(context: Context) {
        val locations = context.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 25.2854; longitude = 51.531; time = System.currentTimeMillis()
        })
    }

    /** What the host app's code does: the SDK's public calls, each callback printed. */
    private fun host(backend: String, key: String, secret: String) {
        val sdk = VerifySDKManager.getInstance()
        LivenessConfig.setBaseUrl(VerifySdkEnvironment.Release, backend)
        sdk.setEnvironment(VerifySdkEnvironment.Release)
        sdk.callback = object : VerifySDKCallback {
            override fun onSDKExit(step: VerifySDKExitStep) { say("onSDKExit($step)"); exit = step }
        }
        var initialized: Boolean? = null
        stage = "initialize"
        sdk.initialize(key, secret, "en", null, object : AuthCallback {
            override fun initializeResponse(success: Boolean, message: String?) {
                say("initializeResponse($success, $message)"); initialized = success
            }
        })
        await("initializeResponse") { initialized != null }

        stage = "verify"
        sdk.verify(DocumentType.valueOf(arg("document"))) { say("verify result: $it"); answer = it }
        if (answer != null) return // answered at once: not initialized, or an invalid document type
        while (answer == null || exit == null) {
            await("the SDK's next screen or its verify result", 120) { (answer != null && exit != null) || started().isNotEmpty() }
            val intent = screens.removeFirstOrNull() ?: continue
            stage = intent.component!!.className.substringAfterLast('.')
            say("screen $stage")
            when (stage) {
                MainScreen::class.java.simpleName -> mainScreen(intent)
                CameraXLiveActivity::class.java.simpleName -> scan(intent)
                NfcActivity::class.java.simpleName -> nfc(intent)
                LivenessInstructionActivity::class.java.simpleName -> open(LivenessInstructionActivity::class.java, intent).let {
                    say("tap Next"); it.get().findViewById<View>(R.id.btnNext)!!.performClick(); untilNextScreen(it)
                }
                SkipNfcLiveNessActivity::class.java.simpleName -> liveness(intent)
                LiveNessActivity::class.java.simpleName -> {} // opened by SkipNfcLiveNessActivity for its result, handled there
                else -> error("unexpected screen $stage")
            }
        }

        stage = "getVerificationResult"
        var found: ScanDocumentResult.GetScanResultResponse? = null
        sdk.getVerificationResult(answer!!.data) {
            say("getVerificationResult(${answer!!.data}): result=${it.result}, message=${it.message}, data=${it.data?.data}")
            found = it
        }
        await("getVerificationResult's answer") { found != null }
    }

    private fun mainScreen(intent: Intent) {
        val c = open(MainScreen::class.java, intent)
        shadowOf(c.get()).lastRequestedPermission?.let { r ->
            say("permissions asked: ${r.requestedPermissions.joinToString()}; tap Allow")
            shadowOf(app).grantPermissions(*r.requestedPermissions)
            c.get().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, IntArray(r.requestedPermissions.size))
            idle()
        }
        tap(c.get(), app.getString(R.string.btn_start_verificaion))
        untilNextScreen(c)
    }

    private fun scan(intent: Intent) {
        val page = bitmap(File(arg("image")))
        val back = System.getProperty("example.back")?.let { bitmap(File(it)) } // an ID card's back side
        val state = GlobalContext.get().get<ScanViewModel>()
        val c = open(CameraXLiveActivity::class.java, intent)
        say("the back camera shows ${arg("image")}")
        var turned = false
        untilNextScreen(c, 180) {
            if (back != null && !turned && state.isSecondSide.value == true) { turned = true; say("the card is turned over: the camera shows ${arg("back")}") }
            if (CameraStandIn.readyForFrame()) CameraStandIn.deliver(if (turned) back!! else page, 0)
        }
    }

    private fun nfc(intent: Intent) {
        val file = File(arg("chip"))
        val lines = file.readLines().filter { it.isNotBlank() && !it.startsWith("#") }
        val mrz = lines.takeWhile { it.matches(Regex("[A-Z0-9<]+")) } // two lines (passport) or three (ID card)
        val groups = lines.drop(mrz.size + 1).associate { line -> // "DGn HEX": data group n's bytes
            val (dg, hex) = line.split(" ", limit = 2)
            0x0100 + dg.removePrefix("DG").toInt() to hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        }
        val chip = BacChipEmulator(mrz.joinToString(""), File(file.parentFile, lines[mrz.size]).readBytes(), groups)
        val c = open(NfcActivity::class.java, intent)
        say("the chip of ${arg("chip")} is held to the phone")
        c.newIntent(Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, chip.tag()))
        untilNextScreen(c)
    }

    private fun liveness(intent: Intent) {
        val skip = open(SkipNfcLiveNessActivity::class.java, intent)
        await("the liveness camera screen") { shadowOf(skip.get()).peekNextStartedActivityForResult() != null }
        val launched = shadowOf(skip.get()).nextStartedActivityForResult
        stage = LiveNessActivity::class.java.simpleName
        say("screen $stage; tap start")
        val live = open(LiveNessActivity::class.java, launched.intent)
        live.get().binding.lytStartRecording.performClick()
        // The user does what the screen asks; the front camera (sensor at 270 degrees) sees it.
        val dir = File(arg("selfie"))
        val poses = listOf("straight", "turn-left", "turn-right", "blink", "smile").associateWith { bitmap(File(dir, "$it.png"), true) }
        var shown: LivenessAction? = null
        await("the end of the liveness check", 180) {
            val action = live.get().currentAction
            if (action != shown) { say("liveness asks: $action"); shown = action }
            val pose = when (action) {
                LivenessAction.TURN_HEAD_LEFT -> "turn-left"
                LivenessAction.TURN_HEAD_RIGHT -> "turn-right"
                LivenessAction.BLINK -> "blink"
                LivenessAction.SMILE -> "smile"
                else -> "straight"
            }
            if (CameraStandIn.readyForFrame()) CameraStandIn.deliver(poses.getValue(pose), 270)
            live.get().isFinishing
        }
        shadowOf(skip.get()).receiveResult(launched.intent, shadowOf(live.get()).resultCode, shadowOf(live.get()).resultIntent)
        live.pause().stop().destroy()
        stage = "submission"
        await("the verify result and onSDKExit", 120) { answer != null && exit != null }
    }

    private val screens = ArrayDeque<Intent>()

    /** The screens the SDK has started and the example has not opened yet, oldest first (system ones, such as the permission dialog's, left out). */
    private fun started(): ArrayDeque<Intent> {
        generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed().filterTo(screens) { it.component != null }
        return screens
    }

    /** Opens a screen the SDK started, as Android would (created, started, resumed). */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): ActivityController<T> {
        // The success animations (Lottie) of the scan, NFC and liveness screens play only in a visible window, and
        // Robolectric's windows are hidden unless told (Compose, in MainScreen, can't draw in a visible one here).
        val animated = cls == NfcActivity::class.java || cls == LiveNessActivity::class.java || cls == CameraXLiveActivity::class.java
        System.setProperty("robolectric.areWindowsMarkedVisible", animated.toString())
        return Robolectric.buildActivity(cls, intent).also { locate(it.get()) }.setup().also { idle() }
    }

    /** Runs until the SDK starts its next screen (doing [meanwhile]), then closes [c] if it finished. */
    private fun untilNextScreen(c: ActivityController<*>, seconds: Long = 60, meanwhile: () -> Unit = {}) {
        await("the screen after $stage", seconds) { meanwhile(); started().isNotEmpty() }
        if (c.get().isFinishing) c.pause().stop().destroy()
    }

    /** A tap on the Compose node that is clickable and shows [text]. */
    private fun tap(activity: Activity, text: String) {
        val compose = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        val root = (compose.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
        fun shows(n: SemanticsNode): Boolean =
            n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true || n.children.any(::shows)
        fun find(n: SemanticsNode): SemanticsNode? =
            n.children.firstNotNullOfOrNull(::find) ?: n.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && shows(it) }
        say("tap \"$text\"")
        find(root)!!.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** An image file as a bitmap; [turned]: as a sensor mounted at 270 degrees sees the upright picture. */
    private fun bitmap(file: File, turned: Boolean = false): Bitmap {
        val img = ImageIO.read(file) ?: error("not an image: $file")
        val w = img.width; val h = img.height
        val px = img.getRGB(0, 0, w, h, null, 0, w)
        if (!turned) return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
        val out = IntArray(w * h) // h wide, w high: column x, row y shows the picture's (y, h - 1 - x)
        for (y in 0 until w) for (x in 0 until h) out[y * h + x] = px[(h - 1 - x) * w + y]
        return Bitmap.createBitmap(out, h, w, Bitmap.Config.ARGB_8888)
    }

    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /** Runs the main looper, its clock going, until [done] holds (background work goes on meanwhile). */
    private fun await(what: String, seconds: Long = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "waited $seconds s for $what" }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }
}
