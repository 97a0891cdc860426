package app.callbacks;

/**
 * Receives a partial or final result together with the code that tells its kind apart.
 */
public interface ProgressCallback {

    void onProgress(Object progress, Integer code);
}
