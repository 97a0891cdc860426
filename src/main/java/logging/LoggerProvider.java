/*
 * Lazily creates one provider behind a synchronized getter; every caller shares its single logger
 * named "application".
 */
package logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out the application's slf4j logger (backed by logback-android).
 */
public class LoggerProvider {
    private static LoggerProvider instance;

    private final Logger logger = LoggerFactory.getLogger("application");

    /**
     * Being synchronized stops two threads from each creating a provider on the first call.
     */
    public static synchronized LoggerProvider getInstance() {
        if (instance == null) {
            instance = new LoggerProvider();
        }
        return instance;
    }

    public Logger getLogger() {
        return logger;
    }
}
