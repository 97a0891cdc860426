package exceptions;

/**
 * Thrown when an action needs a connection to the server and the app is offline.
 */
public class OfflineNotSupportedException extends RuntimeException {
    public OfflineNotSupportedException(String message) {
        super(message);
    }
}
