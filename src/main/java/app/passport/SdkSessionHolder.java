/*
 * Lazily creates the shared ScanDocument in ScanDocument.instance, built with four null arguments,
 * and rechecks under this holder's lock before creating it.
 */
package app.passport;

public final class SdkSessionHolder  {

    public final ScanDocument getSdkSession() {
        ScanDocument session;
        if ((session = ScanDocument.instance) == null) {
            synchronized (this) {
                if ((session = ScanDocument.instance) == null) {
                    ScanDocument.instance = session = new ScanDocument(null, null, null, null);
                }
            }
        }

        return session;
    }
}
