package testsupport

import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import app.util.InternetConnectionManager
import org.koin.core.context.stopKoin
import rentabex.verify.sdk.VerifySDKManager

/**
 * The host application of the tests (robolectric.properties). Each test is a fresh start of the
 * host's process: what a process would not keep (Koin, the SDK manager's singleton, the network
 * registrations, security providers) is dropped,
 * and the content providers of the merged manifest are started, as Android does at process start
 * (Robolectric itself doesn't), so the SDK's provider starts Koin.
 */
class HostApp : Application() {
    override fun onCreate() {
        // Koin is stopped first because the SDK's provider starts it below, and starting Koin
        // twice throws.
        stopKoin()
        InternetConnectionManager.instance.registerCount = 0
        // The chip reader puts SpongyCastle first among the JVM's providers; the JVM host's HTTP
        // client can't load its trust store through it.
        java.security.Security.removeProvider("SC")
        val companion = VerifySDKManager.Companion
        // Clears the private instance field of the companion, so getInstance builds a new manager.
        // This breaks if that field is renamed.
        companion.javaClass.getDeclaredField("instance").apply { isAccessible = true }.set(companion, null)
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        // Providers are attached before super.onCreate, matching Android's order.
        super.onCreate()
    }
}
