package callbacks;

/**
 * Receives the result of a request that succeeded.
 */
public interface SuccessListener<T> {

    void onSuccess(T result);
}
