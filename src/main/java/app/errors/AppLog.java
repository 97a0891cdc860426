package app.errors;

import base.BaseApplication;

import org.slf4j.Logger;

/**
 * Logs at info level through the application logger, fetched once when the class loads.
 */
public class AppLog {
    protected static Logger logger = BaseApplication.getInstance().getLogger();

    public static void logInfo(final String text) {
        logger.info(text);

    }
}
