package app.passport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up the device's IPv4 and IPv6 addresses and hands them to [block] on the main thread.
 */
suspend fun ScanSession.sendDeviceInfo(
    block: (String?, String?) -> Unit
) {
    // The lookup runs on the caller's dispatcher; only the callback is moved to the main thread.
    val ips = ScanSession.getIpAddresses()
    
    withContext(Dispatchers.Main) {
        block(ips.first, ips.second)
    }
}

/**
 * [sendDeviceInfo] of [session] as a coroutine body (ScanViewModel2.startVerification launches it).
 */
class SendDeviceInfoCoroutine(
    private val session: ScanSession,
    private val block: (String?, String?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = session.sendDeviceInfo(block)
}
