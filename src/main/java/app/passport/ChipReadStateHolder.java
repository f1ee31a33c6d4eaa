package app.passport;

public final class ChipReadStateHolder {

    /**
     * Lazily creates the shared ChipReadState, checking for null again under the lock so only one
     * is built.
     */
    public final ChipReadState getChipReadState() {
        ChipReadState session;
        if ((session = ChipReadState.instance) == null) {
            // The lock is this holder, so all callers going through ChipReadState.holder share one
            // monitor.
            synchronized (this) {
                if ((session = ChipReadState.instance) == null) {
                    ChipReadState.instance = session = new ChipReadState();
                }
            }
        }

        return session;
    }
}
