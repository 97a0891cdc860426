/*
 * Callbacks a producer calls with a subscription handle, data values, completion or a failure.
 */
package app.callback;

import app.async.ItemAdapter;

/**
 * interfejs observera zdarzenia
 */
public interface EventObserver<T> {
    void onSubscribe(ItemAdapter subscription);

    void onSuccess(T data);

    void onComplete();

    void onError(Throwable error);
}
