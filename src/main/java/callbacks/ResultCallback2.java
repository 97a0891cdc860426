/*
 * Has one abstract method, so a lambda can implement it.
 */
package callbacks;

/**
 * Single-result callback.
 */
public interface ResultCallback2<T> {

    void onSuccess(T result);
}
