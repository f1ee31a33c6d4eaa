package app.passport;

import org.jmrtd.PassportService;

/**
 * Sizes used when talking to the chip: firstCode is the block size for reading files, secondCode
 * and thirdCode the APDU lengths for secure messaging and PACE (JMRTD's standard values).
 */
public final class CaptureConstants {
    public static final int firstCode = PassportService.DEFAULT_MAX_BLOCKSIZE;
    public static final int secondCode = PassportService.NORMAL_MAX_TRANCEIVE_LENGTH;
    public static final int thirdCode = PassportService.NORMAL_MAX_TRANCEIVE_LENGTH;

    private CaptureConstants() {
    }
}
