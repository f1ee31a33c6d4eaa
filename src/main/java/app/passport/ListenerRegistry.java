package app.passport;

/**
 * Single shared slot for a PassportChipData; setting it replaces any earlier listener.
 */
public final class ListenerRegistry {
    public static final ListenerRegistry INSTANCE = new ListenerRegistry();
    public static PassportChipData listener;

    public static void setListener(PassportChipData listener) {
        ListenerRegistry.listener = listener;
    }

}
