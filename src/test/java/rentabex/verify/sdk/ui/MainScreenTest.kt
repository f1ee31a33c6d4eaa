/*
 * Drives the SDK's Compose entry screen under Robolectric and checks where its Start button leads.
 * The helpers read the screen's unmerged semantics tree: one gathers every text, and another finds
 * the clickable node around a text and calls its click action. The flags helper sets the
 * LivenessConfig step switches and the passport type before each open. One test follows the host
 * path, where verify before initialize fails, initialize succeeds and verify then starts the
 * screen. The others check routing to the first enabled step, the message shown when every step is
 * off, and the screen shown after a refused camera permission.
 */
package rentabex.verify.sdk.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.passport.LivenessConfig
import app.passport.ScanSession
import app.util.PermissionRequester
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdkNew.R
import stubs.backend.BackendServer
import testsupport.SdkHost

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: BackendServer? = null

    /**
     * Grants every permission the requester asks for, so the screen opens without a prompt unless
     * a test denies one again.
     */
    @Before fun grant() = shadowOf(app).grantPermissions(*PermissionRequester.permissions)

    @After fun tearDown() = SdkHost.reset(server)

    /**
     * Collects texts depth-first, parent before children, so the list follows the tree order of
     * the screen.
     */
    private fun texts(activity: MainScreen): List<String> {
        val out = mutableListOf<String>()
        fun walk(n: SemanticsNode) {
            n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            n.children.forEach(::walk)
        }
        walk(root(activity))
        return out
    }

    private fun root(activity: MainScreen): SemanticsNode {
        // The Compose view is the first child of the content frame, and its own first child is the
        // root that exposes the semantics owner.
        val composeView = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // The unmerged tree keeps each text on its own node instead of merging it into the
        // clickable parent.
        return (composeView.getChildAt(0) as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode
    }

    /** Clicks the clickable node holding the text, as a tap on the Start button does. */
    private fun click(activity: MainScreen, text: String) {
        // Searches the children first, so the deepest clickable node that holds the text in itself
        // or a descendant wins over any clickable ancestor.
        fun find(n: SemanticsNode): SemanticsNode? {
            fun has(m: SemanticsNode): Boolean =
                m.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true || m.children.any(::has)
            n.children.forEach { c -> find(c)?.let { return it } }
            return n.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null && has(it) }
        }
        // The double-bang throws if no clickable node holds the text, which fails the test
        // plainly; the idle then runs the navigation that the click posts.
        find(root(activity))!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(intent: Intent = Intent(app, MainScreen::class.java)): MainScreen {
        val activity = Robolectric.buildActivity(MainScreen::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * By position, nfc is the first argument, liveness fills both the second and third, ocr the
     * fifth and instructions the seventh, with 3 as the ninth. The document type is set again on
     * every call.
     */
    private fun flags(ocr: Boolean = false, nfc: Boolean = false, liveness: Boolean = false, instructions: Boolean = true) {
        LivenessConfig.configure(nfc, liveness, liveness, false, ocr, false, instructions, true, 3, null)
        LivenessConfig.setDocumentType(DocumentType.INTERNATIONAL_PASSPORT)
    }

    @Test fun verifyAfterInitializeOpensMainScreen_whoseStartBeginsTheScan() {
        LivenessConfig.setStatus(SDKStatus.NOT_INITIALIZED) // a host that has not initialized yet
        server = SdkHost.startBackend()
        val results = mutableListOf<ScanDocumentResult>()
        val manager = rentabex.verify.sdk.VerifySDKManager.getInstance()
        manager.verify(DocumentType.INTERNATIONAL_PASSPORT) { results += it }
        // Before initialize, verify answers at once through its callback with a failure message
        // and starts no screen.
        assertEquals("Failed to initialize SDK", (results.single() as ScanDocumentResult.ScanDocumentResponse).message)
        manager.verify(DocumentType.OTHER) { results += it }
        // An OTHER document type is rejected with its own message, while the SDK is still not
        // initialized.
        assertEquals(app.getString(R.string.invalid_document_type), (results.last() as ScanDocumentResult.ScanDocumentResponse).message)
        // Neither rejected call may have started any activity.
        assertNull(shadowOf(app).nextStartedActivity)

        // initialize returns a pair whose first value reports success.
        assertTrue(SdkHost.initialize().first)
        manager.verify(DocumentType.INTERNATIONAL_PASSPORT) { results += it }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainScreen::class.java.name, started.component!!.className)

        val screen = open(started)
        val shown = texts(screen)
        listOf(R.string.step_scan_title, R.string.step_nfc_title, R.string.step_face_title, R.string.btn_start_verificaion)
            .forEach { assertTrue(shown.toString(), app.getString(it) in shown) }
        click(screen, app.getString(R.string.btn_start_verificaion))
        val scan = shadowOf(screen).nextStartedActivity
        assertEquals(CameraXLiveActivity::class.java.name, scan.component!!.className)
        // The scan screen learns the document kind through the doc_key extra, which holds the
        // e_passport string.
        assertEquals(app.getString(R.string.e_passport), scan.getStringExtra(app.getString(R.string.doc_key)))
        assertTrue(screen.isFinishing)
    }

    @Test fun startRoutesToTheFirstEnabledStep() {
        // NFC and liveness are on but OCR is off, so the scan step is hidden and Start skips
        // straight to NfcActivity.
        flags(nfc = true, liveness = true)
        var screen = open()
        val shown = texts(screen)
        assertTrue(shown.toString(), app.getString(R.string.step_nfc_title) in shown && app.getString(R.string.step_scan_title) !in shown)
        click(screen, app.getString(R.string.btn_start_verificaion))
        assertEquals(NfcActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Image flags left over from an earlier run must not skip the liveness instructions.
        ScanSession.appConfig.hasFrontside = true
        flags(liveness = true)
        screen = open()
        click(screen, app.getString(R.string.btn_start_verificaion))
        val liveness = shadowOf(screen).nextStartedActivity
        assertEquals(LivenessInstructionActivity::class.java.name, liveness.component!!.className)
        // Start also writes the e_passport string into the session's cardSerial.
        assertEquals(app.getString(R.string.e_passport), ScanSession.appConfig.cardSerial)

        // Without instructions the document screen is shown, and liveness starts directly.
        flags(liveness = true, instructions = false)
        screen = open()
        // With instructions off, the screen shows the document type's display name.
        assertTrue(DocumentType.INTERNATIONAL_PASSPORT.displayName in texts(screen))
        click(screen, app.getString(R.string.btn_start_verificaion))
        assertEquals(SkipNfcLiveNessActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test fun everyStepDisabled_showsTheDisabledMessage() {
        // All steps are off, so Start opens nothing and shows a toast instead.
        flags()
        val screen = open()
        click(screen, app.getString(R.string.btn_start_verificaion))
        assertNull(shadowOf(screen).nextStartedActivity)
        assertEquals(app.getString(R.string.all_verification_processes_are_disabled), ShadowToast.getTextOfLatestToast())
    }

    @Test fun aRefusedPermission_showsTheDeniedScreen() {
        // OCR on makes the screen ask for permissions when it opens, including the camera.
        flags(ocr = true)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val screen = open()
        val request = shadowOf(screen).lastRequestedPermission
        // Refuses only the camera and grants every other requested permission.
        val answers = request.requestedPermissions.map {
            if (it == Manifest.permission.CAMERA) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers.toIntArray())
        shadowOf(Looper.getMainLooper()).idle()
        // The denied screen shows exactly one text, the request to enable permissions in settings.
        assertEquals(
            listOf(app.getString(R.string.the_following_permissions_are_required_for_this_feature_please_enable_them_in_settings)),
            texts(screen)
        )
        assertTrue(ShadowToast.getTextOfLatestToast().contains(Manifest.permission.CAMERA))
    }
}
