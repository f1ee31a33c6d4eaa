/*
 * UiState that always reports loading: isLoading is fixed at true, and equals and hashCode use
 * only it, so any two instances are equal.
 */
package app.passport;

/**
 * Generic loading state.
 */
public final  class LoadingState extends UiState {
    public final boolean isLoading;

    public LoadingState() {
        // Flags 6 include bit 4, so UiState drops the message: 6 & 4 is 4, which gives a null
        // message and null data.
        super(null, 6);
        this.isLoading = true;
    }

    @Override
    public String toString() {
        return "Loading(isLoading=" + this.isLoading + ')';
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(this.isLoading);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LoadingState)) {
            return false;
        } else {
            LoadingState that = (LoadingState)other;
            return this.isLoading == that.isLoading;
        }
    }
}
