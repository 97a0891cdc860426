package app.errors;

/**
 * Receives the failures of DataEngine requests, with the string id of the message to show.
 */
public interface ErrorHandler {
    void reportError(Exception ex, int messageId);

    void reportConnectionError(Exception ex, int messageId);
}
