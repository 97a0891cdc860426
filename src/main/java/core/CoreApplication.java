/*
 * Makes the running Application reachable statically and, on start, sends logback output to a
 * size-rolled file as well. The constructor stores the instance before onCreate runs. onCreate
 * then builds an encoder, a fixed-window rolling policy and a size trigger, starts each one, and
 * attaches the resulting appender to the root logger, replacing any earlier appender named FILE.
 * getLogger holds no state of its own and hands out the logger kept by LoggerProvider.
 */
package core;

import android.app.Application;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;
import ch.qos.logback.core.util.FileSize;

import logging.LoggerProvider;

/**
 * An ordinary descendant of android.app.Application: keeps the running instance and the logger.
 * The log also goes to "application.log" in the external files dir, rolled over into
 * "application.1.log" (the files BaseApplication.mergeLogFiles joins).
 */
public class CoreApplication extends Application {
    /**
     * Null until the first instance is constructed; each new instance overwrites it, so the newest
     * one is returned.
     */
    private static CoreApplication application;

    public CoreApplication() {
        application = this;
    }

    public static CoreApplication getApplication() {
        return application;
    }

    public Logger getLogger() {
        return LoggerProvider.getInstance().getLogger();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Null when external storage is unavailable; no file appender is added then.
        File dir = getExternalFilesDir(null);
        // The cast below is only valid when slf4j is bound to logback; with any other binding
        // nothing is added.
        if (dir != null && LoggerFactory.getILoggerFactory() instanceof LoggerContext) {
            addFileAppender((LoggerContext) LoggerFactory.getILoggerFactory(), dir.getAbsolutePath());
        }
    }

    private static void addFileAppender(LoggerContext context, String dir) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern("%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger - %msg%n");
        encoder.start();

        RollingFileAppender<ILoggingEvent> appender = new RollingFileAppender<>();
        appender.setContext(context);
        appender.setName("FILE");
        appender.setFile(dir + File.separator + "application.log");

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setContext(context);
        rollingPolicy.setParent(appender);
        rollingPolicy.setFileNamePattern(dir + File.separator + "application.%i.log");
        // With minimum and maximum index both 1, a rollover moves application.log to
        // application.1.log and replaces the older backup, so at most two files of about 1MB each
        // are kept.
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(1);
        rollingPolicy.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        triggeringPolicy.setContext(context);
        triggeringPolicy.setMaxFileSize(FileSize.valueOf("1MB"));
        triggeringPolicy.start();

        appender.setEncoder(encoder);
        appender.setRollingPolicy(rollingPolicy);
        appender.setTriggeringPolicy(triggeringPolicy);
        appender.start();

        // A new Application (each Robolectric test makes one) replaces the previous file appender.
        ch.qos.logback.classic.Logger root = context.getLogger(Logger.ROOT_LOGGER_NAME);
        Appender<ILoggingEvent> previous = root.getAppender("FILE");
        if (previous != null) {
            root.detachAppender(previous);
            // Stopping closes the old appender's file before the new appender takes the name FILE.
            previous.stop();
        }
        root.addAppender(appender);
    }
}
