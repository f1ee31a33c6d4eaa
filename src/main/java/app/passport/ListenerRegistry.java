package app.passport;

/**
 * Single shared slot for a BitmapCallback; setting it replaces any earlier listener.
 */
public final class ListenerRegistry {
    public static final ListenerRegistry INSTANCE = new ListenerRegistry();
    public BitmapCallback listener;

    public final void setListener(BitmapCallback listener) {
        this.listener = listener;
    }

}
