package tracking;

import base.BaseApplication;

import org.slf4j.Logger;

/**
 * Logs rent requests at info level through the application logger.
 */
public class RentLog {
    private static Logger logger = BaseApplication.getInstance().getLogger();

    public static void logInfo(final String text) {
        logger.info(text);
    }
}
