package app.exceptions;

/**
 * Thrown when the server asks for a new login (the session has expired).
 */
public class SessionExpiredException extends RuntimeException {
    public SessionExpiredException() {
        super();
    }
}
