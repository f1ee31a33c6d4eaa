/*
 * Drives the end of a verification against the BackendServer that SdkHost starts. setUp
 * initialises the SDK, grants camera and location permissions, fixes a GPS location and records
 * every exit step reported through the callback. upload sends real bitmaps through ScanViewModel2
 * so the session holds keys the server issued. endLivenessStep calls verify and opens
 * SkipNfcLiveNessActivity with its validation ended, which sends the submission. Tests compare
 * what the server stored, read through stored(), with what the host heard back.
 */
package app.viewmodel

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import app.callbacks.HideProgressCoroutine
import app.passport.ArtifactType
import app.passport.ScanSession
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.Artifacts
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanDocumentResult.GetScanResultResponse
import rentabex.verify.sdk.model.ScanDocumentResult.ScanDocumentResponse
import rentabex.verify.sdk.model.VerifySDKCallback
import rentabex.verify.sdk.model.VerifySDKExitStep
import rentabex.verify.sdk.ui.SkipNfcLiveNessActivity
import rentabex.verify.sdkNew.R
import stubs.backend.BackendServer
import testsupport.SdkHost

/**
 * Jobs 8-10: the submission at the end of a flow, its retries and failed-artifacts fallback, the
 * lookup of a stored verification, and a host's direct calls; against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SubmissionTest {
    private lateinit var server: BackendServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new test instance per method starts this empty, so a list holding one step means exactly
     * one exit was reported.
     */
    private val exits = mutableListOf<VerifySDKExitStep>()
    /**
     * Collects the answers the verify callbacks deliver, from endLivenessStep and from the extra
     * call in the first test.
     */
    private val answers = mutableListOf<ScanDocumentResponse>()

    @Before fun setUp() {
        server = SdkHost.startBackend()
        // The pair's first value is whether initialisation succeeded.
        assertTrue(SdkHost.initialize().first)
        shadowOf(app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // This latitude is the one the first test expects in the submission's metadata.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 25.2854; longitude = 51.531; time = System.currentTimeMillis()
        })
        // Adds one entry per onSDKExit call, so a repeated exit would show up as a second element
        // in the asserted lists.
        VerifySDKManager.getInstance().callback = object : VerifySDKCallback {
            override fun onSDKExit(step: VerifySDKExitStep) { exits += step }
        }
    }

    @After fun tearDown() = SdkHost.reset(server)

    /** Uploads real image bytes through the SDK's own upload member; returns the keys it got. */
    private fun upload(vararg types: ArtifactType): Map<ArtifactType, String> {
        val documents = GlobalContext.get().get<ScanDocumentViewModel>()
        var answered = 0
        // observeForever at once delivers a value LiveData already holds, so answered may start
        // above zero. before records that start, and the wait counts only new answers. For
        // example, with one held answer, before is 1 and three uploads wait until answered reaches
        // 4.
        documents.liveResult.observeForever { answered++ }
        val before = answered
        types.forEach {
            GlobalContext.get().get<ScanViewModel2>()
                .uploadArtifact(Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888), it)
        }
        SdkHost.awaitMain { answered - before == types.size }
        // Each type costs exactly one upload request at the server.
        assertEquals(types.size, server.uploads())
        // The keys are copied into a new HashMap, so later changes to the session's artifacts
        // leave the returned keys as they were.
        return HashMap(ScanSession.getInstance().artifacts)
    }

    /** The liveness screen as the flow opens it, whose validation has just ended (its uploads sent). */
    private fun endLivenessStep(): SkipNfcLiveNessActivity {
        // verify is called first, as the flow does, and its answers go to answers.
        VerifySDKManager.getInstance().verify(DocumentType.QATARI_ID) { answers += it }
        val intent = Intent(app, SkipNfcLiveNessActivity::class.java)
            .putExtra(app.getString(R.string.doc_key), app.getString(R.string.id_card))
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(SkipNfcLiveNessActivity::class.java, intent).setup().get()
        // Running HideProgressCoroutine ends the liveness validation and the submission follows.
        // The activity is returned still open so tests can read its retry counters.
        HideProgressCoroutine(activity).run()
        return activity
    }

    /**
     * Parses the body of the last verification the server stored; it is called again after each
     * new submission.
     */
    private fun stored(): JsonObject = JsonParser.parseString(server.lastVerificationJson()).asJsonObject

    @Test fun theVerificationIsPostedStoredAndLookedUp() {
        val keys = upload(*ArtifactType.values())
        // A host that called verify once before in this session still hears back once.
        VerifySDKManager.getInstance().verify(DocumentType.QATARI_ID) { answers += it }
        val activity = endLivenessStep()
        SdkHost.awaitMain { answers.isNotEmpty() && activity.isFinishing }

        // single() throws when the list holds no answer or more than one.
        val answer = answers.single()
        assertTrue(answer.result)
        assertEquals(1, server.verifications())
        assertEquals(listOf(VerifySDKExitStep.Completed), exits)
        val json = stored()
        // answer.data is the id the server filed the verification under: the JSON kept for that id
        // equals the last one stored.
        assertEquals(server.verificationJson(answer.data), json.toString())
        // With every artifact present the status is 1 and no status_notes field is sent.
        assertEquals(1, json["status"].asInt)
        assertFalse(json.has("status_notes"))
        val artifacts = json["artifacts"].asJsonObject
        assertEquals(keys[ArtifactType.FRONTSIDE_IMAGE], artifacts["front_side_image"].asString)
        assertEquals(keys[ArtifactType.NFC_IMAGE], artifacts["nfc_face_image"].asString)
        assertEquals(keys[ArtifactType.PASSIVE_LIVENESS_IMAGE], artifacts["passive_liveness_image"].asString)
        // Six keys are stored, as many as the Artifacts constructor takes.
        assertEquals(6, artifacts.size())
        val metadata = json["metadata"].asJsonObject
        // Checked to within 1e-9 against the location simulated in setUp.
        assertEquals(25.2854, metadata["location"].asJsonObject["latitude"].asDouble, 1e-9)
        assertEquals("Android", metadata["platform"].asString)

        var found: GetScanResultResponse? = null
        // Looking up the returned id gives back the stored JSON as data.data.
        VerifySDKManager.getInstance().getVerificationResult(answer.data) { found = it }
        SdkHost.awaitMain { found != null }
        assertTrue(found!!.result)
        assertEquals(json, found!!.data!!.data)

        var missing: GetScanResultResponse? = null
        // An unknown id answers with result false, the server's message naming the id, and no
        // data.
        VerifySDKManager.getInstance().getVerificationResult("no-such-id") { missing = it }
        SdkHost.awaitMain { missing != null }
        assertFalse(missing!!.result)
        assertEquals("Verification not found: no-such-id", missing!!.message)
        assertNull(missing!!.data)
    }

    @Test fun aRefusedSubmissionIsRetriedThenSentAsFailedArtifacts() {
        // Only the front side reached the backend: every submission is refused until the retries
        // run out, then the verification goes out with status 2 and a code per missing artifact.
        val keys = upload(ArtifactType.FRONTSIDE_IMAGE)
        val activity = endLivenessStep()
        // The wait ends when the server has stored one verification, the failed-artifacts one.
        SdkHost.awaitMain { server.verifications() == 1 }

        // Every retry was used up before the fallback went out.
        assertEquals(activity.maxRetries, activity.attempts)
        val json = stored()
        assertEquals(2, json["status"].asInt)
        // One code per missing artifact, comma-separated and in this order; the front side is
        // absent because it was uploaded.
        assertEquals(
            "BACKSIDE_IMAGE_ARTIFACTS_ERROR,FACE_IMAGE_ARTIFACTS_ERROR,NFC_ARTIFACTS_ERROR," +
                "ACTIVE_LIVENESS_ARTIFACTS_ERROR,PASSIVE_LIVENESS_ARTIFACTS_ERROR",
            json["status_notes"].asString
        )
        assertEquals(keys[ArtifactType.FRONTSIDE_IMAGE], json["artifacts"].asJsonObject["front_side_image"].asString)
        // Only the uploaded key is sent.
        assertEquals(1, json["artifacts"].asJsonObject.size())
    }

    @Test fun aHostSubmitsDirectly_aKeyTheServerNeverIssuedIsRefused() {
        val keys = upload(*ArtifactType.values())
        val outcomes = mutableListOf<ScanDocumentResponse>()
        // verificationResult gets one entry for each direct submitVerification.
        GlobalContext.get().get<ScanDocumentViewModel>().verificationResult.observeForever { outcomes += it }
        val artifacts = Artifacts(
            keys[ArtifactType.BACKSIDE_IMAGE]!!, keys[ArtifactType.FRONTSIDE_IMAGE]!!, keys[ArtifactType.OCR_FACE_IMAGE]!!,
            keys[ArtifactType.NFC_IMAGE]!!, keys[ArtifactType.ACTIVE_LIVENESS_IMAGE]!!, keys[ArtifactType.PASSIVE_LIVENESS_IMAGE]!!
        )

        // A front-side key the server never issued is refused. The message names the field and the
        // key, and nothing is stored, so verifications stays 0.
        VerifySDKManager.getInstance().submitVerification(
            DocumentVerification(type = 2, artifacts = artifacts.copy(frontSideImage = "file_never_issued"), status = 1)
        )
        SdkHost.awaitMain { outcomes.isNotEmpty() }
        assertFalse(outcomes.single().result)
        assertTrue(outcomes.single().message!!.contains("Unknown file key for front_side_image: file_never_issued"))
        assertEquals(0, server.verifications())

        // The same artifacts with the issued key are accepted and stored with type 2. This gives
        // the single Completed exit, since the refused call reported none.
        VerifySDKManager.getInstance().submitVerification(DocumentVerification(type = 2, artifacts = artifacts, status = 1))
        SdkHost.awaitMain { outcomes.size == 2 }
        assertTrue(outcomes[1].result)
        assertEquals(2, stored()["type"].asInt)
        assertEquals(listOf(VerifySDKExitStep.Completed), exits)

        // With no artifacts at all, failedArtifactsVerification stores a second verification with
        // status 2, its notes starting with the front side's code.
        VerifySDKManager.getInstance().failedArtifactsVerification(DocumentVerification(type = 2))
        SdkHost.awaitMain { server.verifications() == 2 }
        assertEquals(2, stored()["status"].asInt)
        assertTrue(stored()["status_notes"].asString.startsWith("FRONTSIDE_IMAGE_ARTIFACTS_ERROR,"))
    }
}
