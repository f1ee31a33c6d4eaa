package app.passport;

/**
 * Static read-only access to the three CaptureConstants codes.
 */
public abstract class ConstantsAccessor {

    public static int getFirstCode() {
        return CaptureConstants.firstCode;
    }

    public static int getSecondCode() {
        return CaptureConstants.secondCode;
    }

    public static int getThirdCode() {
        return CaptureConstants.thirdCode;
    }
}
