package app.util;

import java.util.logging.Logger;

/** The logger JMRTD logs to ("org.jmrtd"). */
public final class LogHolder {
    /**
     * Shares JMRTD's logger name, so levels set here affect its output.
     */
    public static final Logger logger = Logger.getLogger("org.jmrtd");

    private LogHolder() {
    }
}
