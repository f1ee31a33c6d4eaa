/*
 * Lazily creates the shared ScanSession kept in ScanSession.instance and returns it on every call.
 */
package app.passport;

public final class AppConfigHolder {
    public final ScanSession getAppConfig() {
        ScanSession session;
        if ((session = ScanSession.instance) == null) {
            synchronized (this) {
                // The recheck under the lock stops two threads that both passed the first check
                // from each creating a session.
                if ((session = ScanSession.instance) == null) {
                    ScanSession.instance = session = new ScanSession();
                }
            }
        }
        return session;
    }
}
