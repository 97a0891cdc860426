package callbacks;

/**
 * Receives the error code of a request that failed.
 */
public interface ErrorCallback {

    void onError(int errorCode);
}
