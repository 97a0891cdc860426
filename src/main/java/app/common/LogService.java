/*
 * Eager singleton whose getLogger asks the BaseApplication instance for its logger on every call,
 * so nothing is cached here.
 */
package app.common;

import base.BaseApplication;

import org.slf4j.Logger;

/**
 * Hands out the application logger.
 */
public class LogService {
    private static final LogService instance = new LogService();

    public static LogService getInstance() {
        return instance;
    }

    public Logger getLogger() {
        return BaseApplication.getInstance().getLogger();
    }
}
