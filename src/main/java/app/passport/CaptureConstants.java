package app.passport;

import org.jmrtd.PassportService;

/**
 * Sizes used when talking to the chip: maxBlockSize is the block size for reading files, the other
 * two the APDU lengths for secure messaging and PACE (JMRTD's standard values).
 */
public final class CaptureConstants {
    public static final int maxBlockSize = PassportService.DEFAULT_MAX_BLOCKSIZE;
    public static final int maxTransceiveLengthForSecureMessaging = PassportService.NORMAL_MAX_TRANCEIVE_LENGTH;
    /**
     * PACE uses the same normal transceive length as secure messaging, not an extended one.
     */
    public static final int maxTransceiveLengthForPace = PassportService.NORMAL_MAX_TRANCEIVE_LENGTH;

    private CaptureConstants() {
    }
}
