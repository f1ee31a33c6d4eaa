/*
 * Checks how the main screen reacts to the language chosen at initialize and to network loss and
 * return. The first test initializes twice and opens a new screen after each call, then compares
 * the resource locale and the layout direction of each. The second test drives the screen's single
 * registered network callback by hand. It checks the online flag and the no-internet dialog
 * through a switch between networks, a loss and a return. Destroying the screen must leave no
 * callback registered.
 */
package rentabex.verify.sdk.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetwork
import stubs.backend.BackendServer
import testsupport.SdkHost

@RunWith(RobolectricTestRunner::class)
class LanguageAndConnectivityTest {
    /**
     * Only the language test starts a backend, so tearDown hands reset a null server after the
     * connectivity test.
     */
    private var server: BackendServer? = null

    @After fun tearDown() = SdkHost.reset(server)

    /**
     * setup() runs the activity through create, start, resume and visible, so the screen's
     * resources and window are ready when get() returns.
     */
    private fun openScreen() = Robolectric.buildActivity(MainScreen::class.java).setup()

    @Test fun theLanguageGivenToInitializeLaysOutTheScreens() {
        server = SdkHost.startBackend()
        SdkHost.initialize(language = "ar")
        openScreen().get().let {
            assertEquals("ar", it.resources.configuration.locales[0].language)
            assertEquals(View.LAYOUT_DIRECTION_RTL, it.window.decorView.layoutDirection)
        }
        // A second initialize must reach a screen opened afterwards; the first screen is not
        // checked again.
        SdkHost.initialize(language = "en")
        openScreen().get().let {
            assertEquals("en", it.resources.configuration.locales[0].language)
            assertEquals(View.LAYOUT_DIRECTION_LTR, it.window.decorView.layoutDirection)
        }
    }

    @Test fun losingTheNetworkShowsTheNoInternetDialogAndItsReturnDismissesIt() {
        val screen = openScreen()
        val cm = RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callbacks = shadowOf(cm).networkCallbacks
        // Exactly one callback, so each forEach below reaches the screen only once.
        assertEquals(1, callbacks.size)
        val network = ShadowNetwork.newInstance(1)
        val earlier = ShadowNetwork.newInstance(2)
        callbacks.forEach { it.onAvailable(earlier) }
        callbacks.forEach { it.onAvailable(network) }
        callbacks.forEach { it.onLost(earlier) } // a switch of networks: the screen stays online
        assertTrue(screen.get().available)
        callbacks.forEach { it.onLost(network) }
        // Runs the posted work so the dialog is created and shown before getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertFalse(screen.get().available)
        // No looper idle follows, so the return must dismiss the dialog and set the flag at once
        // for the next asserts to hold.
        callbacks.forEach { it.onAvailable(network) }
        assertFalse(dialog.isShowing)
        assertTrue(screen.get().available)
        screen.pause().stop().destroy()
        // Destroying the screen must unregister its callback.
        assertTrue(shadowOf(cm).networkCallbacks.isEmpty())
    }
}
