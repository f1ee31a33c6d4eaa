package app.passport;

/**
 * Single shared slot for a BitmapCallback; setting it replaces any earlier listener.
 */
public final class ListenerRegistry {
    public static final ListenerRegistry INSTANCE = new ListenerRegistry();
    public static BitmapCallback listener;

    public static void setListener(BitmapCallback listener) {
        ListenerRegistry.listener = listener;
    }

}
