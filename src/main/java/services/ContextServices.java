package services;

import android.content.Context;

import app.errors.ErrorHandler;
import logging.LoggerProvider;

/**
 * The error handler DataEngine reports to: writes the failed request's message (a string
 * resource) and the exception to the application log.
 */
public class ContextServices implements ErrorHandler {
    private final Context context;

    private ContextServices(Context context) {
        this.context = context;
    }

    public static ContextServices fromContext(Context context) {
        return new ContextServices(context);
    }

    @Override
    public void reportError(Exception ex, int messageResId) {
        LoggerProvider.getInstance().getLogger().error(context.getString(messageResId), ex);
    }

    @Override
    public void reportConnectionError(Exception ex, int messageResId) {
        LoggerProvider.getInstance().getLogger().warn(context.getString(messageResId) + ": " + ex);
    }
}
