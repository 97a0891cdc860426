/*
 * Static wrappers send info, warning and error messages to one shared SLF4J logger, so callers
 * need no logger of their own. The two error overloads differ in whether a Throwable's stack trace
 * is attached.
 */
package app.errors;

import base.BaseApplication;

import org.slf4j.Logger;

/**
 * Logs through the application logger, fetched once when the class loads. The tagged variants
 * write "tag: text".
 */
public class AppLog {
    protected static Logger logger = BaseApplication.getInstance().getLogger();

    public static void logInfo(final String text) {
        logger.info(text);

    }

    public static void log(final String tag, final String text) {
        logger.info(tag + ": " + text);
    }

    public static void logWarning(final String tag, final String text) {
        logger.warn(tag + ": " + text);
    }

    public static void logError(final String tag, final String text) {
        logger.error(tag + ": " + text);
    }

    public static void error(final String tag, final String text) {
        logger.error(tag + ": " + text);
    }

    public static void error(final String tag, final Throwable ex) {
        // ex is passed twice: its toString goes into the message text, and as the last argument
        // SLF4J logs its stack trace.
        logger.error(tag + ": " + ex, ex);
    }
}
