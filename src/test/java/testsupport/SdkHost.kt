package testsupport

import android.os.Looper
import app.passport.LivenessConfig
import org.robolectric.Shadows.shadowOf
import rentabex.verify.sdk.VerifySDKManager
import rentabex.verify.sdk.model.AuthCallback
import rentabex.verify.sdk.model.VerifySdkEnvironment
import stubs.backend.BackendServer

/**
 * The host's part in tests: the backend stand-in on this machine, the SDK pointed at it, and
 * initialize() run as a host runs it. Robolectric's application has already started the SDK's
 * provider (Koin) from the merged manifest.
 */
object SdkHost {
    const val KEY = "stub-sdk-key"
    const val SECRET = "stub-sdk-secret"

    fun startBackend(settings: String = "stubs/backend-settings.json"): BackendServer {
        // Port 0 takes any free port; the SDK learns the real URL below.
        val server = BackendServer(settings).start(0)
        LivenessConfig.setBaseUrl(VerifySdkEnvironment.Release, server.baseUrl())
        VerifySDKManager.getInstance().setEnvironment(VerifySdkEnvironment.Release)
        return server
    }

    /** initialize() with the given secret; returns what AuthCallback got. */
    fun initialize(secret: String = SECRET, language: String = "en"): Pair<Boolean, String?> {
        var answer: Pair<Boolean, String?>? = null
        VerifySDKManager.getInstance().initialize(KEY, secret, language, null, object : AuthCallback {
            override fun initializeResponse(success: Boolean, message: String?) {
                answer = success to message
            }
        })
        // Waits at most 20 s, and fails with "timed out" if the callback never comes.
        awaitMain { answer != null }
        return answer!!
    }

    /** Runs the main looper until [done] holds (background work such as HTTP calls goes on meanwhile). */
    fun awaitMain(timeoutMs: Long = 20_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            // check throws IllegalStateException, which ends the test.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep lets background threads progress between idles.
            Thread.sleep(10)
        }
    }

    /**
     * A null server is allowed: only the pause applies.
     */
    fun reset(server: BackendServer?) {
        // A successful submission clears the session's artifacts 100 ms later, off the main
        // thread; that must not fall into the next test.
        Thread.sleep(300)
        server?.stop()
    }
}
