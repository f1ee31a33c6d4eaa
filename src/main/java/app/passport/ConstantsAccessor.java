/*
 * Static getters that read the current CaptureConstants limits at each call: the block size, and
 * the transceive lengths under secure messaging and under PACE.
 */
package app.passport;

public abstract class ConstantsAccessor {

    public static int getMaxBlockSize() {
        return CaptureConstants.maxBlockSize;
    }

    public static int getMaxTransceiveLengthForSecureMessaging() {
        return CaptureConstants.maxTransceiveLengthForSecureMessaging;
    }

    public static int getMaxTransceiveLengthForPace() {
        return CaptureConstants.maxTransceiveLengthForPace;
    }
}
