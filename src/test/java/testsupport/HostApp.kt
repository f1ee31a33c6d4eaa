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
 * registrations) is dropped,
 * and the content providers of the merged manifest are started, as Android does at process start
 * (Robolectric itself doesn't), so the SDK's provider starts Koin.
 */
class HostApp : Application() {
    override fun onCreate() {
        stopKoin()
        InternetConnectionManager.instance.registerCount = 0
        val companion = VerifySDKManager.Companion
        companion.javaClass.getDeclaredField("instance").apply { isAccessible = true }.set(companion, null)
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            (Class.forName(it.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(this, it)
        }
        super.onCreate()
    }
}
