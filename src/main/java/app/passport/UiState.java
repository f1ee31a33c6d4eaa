/*
 * Both flag constructors end in the two-argument one: the message-and-flags form always sets data
 * to null, and the data-message-flags form ignores its flags.
 */
package app.passport;

/**
 * Base class for UI states, holding optional data and a message.
 */
public abstract class UiState {
    public final Object data;
    public final String message;

    public UiState(String message, int flags) {
        // Bit 4 of flags discards the message: flags 6 gives a null message, while flags 2 keeps
        // it.
        this(null, (flags & 4) != 0 ? null : message, 0);
    }

    public UiState(Object data, String message, int flags) {
        this(data, message);
    }

    public UiState(Object data, String message) {
        this.data = data;
        this.message = message;
    }

    public final Object getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }
}
