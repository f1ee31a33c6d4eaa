/*
 * Checks the SDK's start-up against a BackendServer. It tests that Koin runs with each listed
 * class resolvable. It tests that initialize logs in and sets LivenessConfig's status, token and
 * flags, or fails with the server's message on a bad secret. It also tests that an expired access
 * token is replaced. Each test starts its own server, and tearDown resets the host after each
 * test.
 */
package rentabex.verify.sdk

import android.content.Context
import app.core.AuthRepository
import app.passport.LivenessConfig
import app.util.DensityHelper
import app.util.LanguagePreferences
import app.viewmodel.AuthViewModel
import app.viewmodel.CaptureContext
import app.viewmodel.NfcViewModel
import app.viewmodel.ScanDocumentViewModel
import app.viewmodel.ScanViewModel2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import rentabex.verify.sdk.model.SDKStatus
import stubs.backend.BackendServer
import testsupport.SdkHost

@RunWith(RobolectricTestRunner::class)
class StartupAndAuthTest {
    /**
     * Nullable so tearDown can hand SdkHost.reset whatever the test got to start.
     */
    private var server: BackendServer? = null

    @After fun tearDown() = SdkHost.reset(server)

    @Test fun providerStartsKoinAndEveryInjectedClassResolves() {
        server = SdkHost.startBackend()
        val koin = GlobalContext.get()
        // koin.get throws for a class with no definition; the simple name labels the failing one.
        listOf(AuthViewModel::class, ScanDocumentViewModel::class, ScanViewModel2::class, NfcViewModel::class,
            DensityHelper::class, CaptureContext::class, LanguagePreferences::class, AuthRepository::class,
            Context::class).forEach { assertNotNull(it.simpleName, koin.get<Any>(it)) }
        assertNotNull(VerifySDKManager.getInstance())
    }

    @Test fun initializeLogsInAndAppliesTheFlags_orFailsWithTheServersMessage() {
        server = SdkHost.startBackend()
        val (ok, _) = SdkHost.initialize()
        assertTrue(ok)
        assertEquals(SDKStatus.INITIALIZED, LivenessConfig.getStatus())
        assertTrue(LivenessConfig.nfcScanningEnabled && LivenessConfig.activeLivenessEnabled && LivenessConfig.showInstructions)
        assertNotNull(LivenessConfig.token)

        // A wrong secret makes the same call fail: the pair's first value is false and the second
        // is the server's message. The status becomes FAILED and the NFC flag is cleared.
        val (failed, message) = SdkHost.initialize(secret = "wrong")
        assertFalse(failed)
        assertEquals("Invalid SDK key or secret", message)
        assertEquals(SDKStatus.FAILED, LivenessConfig.getStatus())
        assertFalse(LivenessConfig.nfcScanningEnabled)
    }

    @Test fun anExpiredAccessTokenIsRefreshed() {
        server = SdkHost.startBackend()
        assertTrue(SdkHost.initialize().first)
        val first = LivenessConfig.token
        server!!.expireAccessTokens()
        // Advances the main looper's clock by an hour, running the tasks due within it. The wait
        // then looks for a token different from the first.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.HOURS)
        SdkHost.awaitMain { LivenessConfig.token != null && LivenessConfig.token != first }
        assertNotEquals(first, LivenessConfig.token)
    }
}
