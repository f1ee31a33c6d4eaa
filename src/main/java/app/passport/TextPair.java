package app.passport;

/**
 * Mutable holder for two strings, both null until set.
 */
public final class TextPair {
    public String firstText;
    public String secondText;

    public final void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public final void setSecondText(String secondText) {
        this.secondText = secondText;
    }

}
