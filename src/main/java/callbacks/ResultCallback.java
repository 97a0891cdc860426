package callbacks;

/**
 * Result of an asynchronous call: onSuccess or an error, then completion.
 * <p>
 * The implementers across the app name the error and the completion step differently (onFailure,
 * onError2; onFinished, onFinish, onDone, onReady, onStarted, onCancelled, onFailure()). Each
 * default passes the call on to the next spelling, so a caller that calls onFailure or onError
 * reaches whichever error spelling the implementer wrote, and a caller that calls onComplete
 * reaches whichever completion spelling it wrote.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    default void onFailure(int errorCode) {
        onError(errorCode);
    }

    default void onError(int errorCode) {
        onError2(errorCode);
    }

    default void onError2(int errorCode) {
    }

    default void onComplete() {
        onFinished();
    }

    default void onFinished() {
        onFinish();
    }

    default void onFinish() {
        onDone();
    }

    default void onDone() {
        onReady();
    }

    default void onReady() {
        onStarted();
    }

    default void onStarted() {
        onCancelled();
    }

    default void onCancelled() {
        onFailure();
    }

    default void onFailure() {
    }

    default void onProgress(int progress) {
    }

    /**
     * A result delivered with its kind code and the request's timestamp; handed on as a plain
     * result.
     */
    default void onResult(T result, int code, Long timestamp) {
        onSuccess(result);
    }
}
