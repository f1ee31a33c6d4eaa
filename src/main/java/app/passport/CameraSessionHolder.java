package app.passport;

public final class CameraSessionHolder {

    /**
     * Lazily creates the shared CameraSession, checking for null again under the lock so only one
     * is built.
     */
    public final CameraSession getCameraSession() {
        CameraSession session;
        if ((session = CameraSession.instance) == null) {
            synchronized (this) {
                if ((session = CameraSession.instance) == null) {
                    CameraSession.instance = session = new CameraSession();
                }
            }
        }

        return session;
    }
}
