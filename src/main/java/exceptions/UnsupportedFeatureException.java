package exceptions;

/**
 * Thrown by operations that are not supported.
 */
public class UnsupportedFeatureException extends RuntimeException {
    public UnsupportedFeatureException(String message) {
        super(message);
    }
}
