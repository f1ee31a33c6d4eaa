/*
 * Holds one PositionListener, fixed at construction; null is not rejected.
 */
package app.passport;

public final class ListenerHolder {

    public final PositionListener listener;

    public ListenerHolder(PositionListener listener) {
        this.listener = listener;
    }

}
