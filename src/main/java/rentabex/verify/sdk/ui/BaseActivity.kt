/*
 * Base for SDK activities that applies a saved locale and tracks network connectivity. The locale
 * code saved in shared preferences becomes an override configuration before the context attaches.
 * onResume recreates the activity if that code has changed. Connectivity is registered in onCreate
 * and each onResume, unregistered in onPause and onDestroy, and the registration result is kept in
 * available.
 */
package rentabex.verify.sdk.ui

import android.content.Context
import android.nfc.NfcAdapter
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.koin.core.component.KoinComponent
import app.passport.FinishCallback
import app.passport.LoggerFactory
import app.util.InternetConnectionManager
import app.util.LanguagePreferences
import app.util.LanguageStore

open class BaseActivity : AppCompatActivity(), KoinComponent, FinishCallback {
    lateinit var storage: LanguagePreferences
    /**
     * Result of the latest connectivity registration; onFinished sets it back to true.
     */
    var available = true
    private lateinit var oldPrefLocaleCode: String
    val logger = LoggerFactory.create(this::class.java.simpleName)

    /**
     * Final so subclasses cannot bypass the locale override, which has to be applied before
     * super.attachBaseContext because applyOverrideConfiguration fails once resources are in use.
     */
    final override fun attachBaseContext(newBase: Context) {
        if (!this::storage.isInitialized) storage = LanguagePreferences(newBase)
        storage.init()
        val sp = newBase.getSharedPreferences("sp", MODE_PRIVATE)
        // With no saved choice the code is "sys_def"; the value is kept for comparison in
        // onResume.
        val prefLocaleCode =
            sp.getString("preferred_locale", "sys_def")!!
        oldPrefLocaleCode = prefLocaleCode

        val locale = LanguageStore
            .localeFor(oldPrefLocaleCode)
        val config = LanguageStore.configFor(locale)
        applyOverrideConfiguration(config)
        super.attachBaseContext(newBase)
    }

    /** Whether the device has NFC and it is switched on. */
    fun isNfcAvail(): Boolean = NfcAdapter.getDefaultAdapter(this)?.isEnabled == true

    override fun onPause() {
        super.onPause()
        // Matches the registration of onResume, so the count stays even across resumes.
        InternetConnectionManager.instance.unregisterConnectivityManager(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        InternetConnectionManager.instance.unregisterConnectivityManager(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Register Network Connectivity callbacks to handle network events
        available =
            InternetConnectionManager.instance.registerConnectivityManager(this, this@BaseActivity)

        // Uses this activity's manifest label as its title; labelRes 0 means none is set, and a
        // missing component is only logged.
        try {
            val activityInfo = packageManager.getActivityInfo(
                componentName, PackageManager.GET_META_DATA
            )
            val labelRes = activityInfo.labelRes
            if (labelRes != 0) {
                setTitle(labelRes)
            }
        } catch (ex: PackageManager.NameNotFoundException) {
            ex.printStackTrace()
        }
        val config = resources.configuration
        // Mirrors the configuration's layout direction, which reflects the applied override, onto
        // the window.
        if (config.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_RTL
        } else {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
    }

    override fun onFinished() {
        available = true
    }

    override fun onResume() {
        val sp = getSharedPreferences("sp", MODE_PRIVATE)
        val prefLocaleCode =
            sp.getString("preferred_locale", "sys_def")!!
        // A changed code, e.g. "sys_def" to another saved value, recreates the activity so
        // attachBaseContext applies the new locale.
        if (oldPrefLocaleCode != prefLocaleCode) {
            recreate()
            oldPrefLocaleCode = prefLocaleCode
        }

        super.onResume()
        // Registered again on every resume; onPause unregisters it.
        available =
            InternetConnectionManager.instance.registerConnectivityManager(this, this@BaseActivity)
    }

}
