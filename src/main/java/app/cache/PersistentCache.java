/*
 * Puts a Store between callers and a Loader. get first looks in Store's memory cache, then in a
 * CacheStore table through the persister, and asks the Loader only when both miss; Store then
 * writes the Loader's result back through the persister. Loader.keyOf turns each key into the
 * string row key, so two keys that map to the same string share an entry. The persister reads and
 * writes synchronously on the subscribing thread, which is why its CacheStore allows main-thread
 * queries.
 */
package app.cache;

import android.content.Context;

import com.nytimes.android.external.store3.base.Persister;

import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

import com.nytimes.android.external.store3.base.impl.Store;
import com.nytimes.android.external.store3.base.impl.StoreBuilder;

public class PersistentCache<K, V> {

    private Store<V, K> cache = null;
    private CacheStore<V> store = null;
    private Loader<K, V> loader;

    public PersistentCache(Context context, String name, Class<V> valueType, Loader<K, V> loader) {
        this.store = new CacheStore<>(context, name, valueType, true);
        this.cache = StoreBuilder.<K, V>key()
                .fetcher(key -> fetch(loader, key))
                .persister(new Persister<V, K>() {
                    @Override
                    public Maybe<V> read(K key) {
                        return new Maybe<V>() {
                            @Override
                            protected void subscribeActual(MaybeObserver<? super V> observer) {
                                V value = store.get(loader.keyOf(key));
                                // Completing without a value tells Store that the disk has
                                // nothing, so it goes on to the fetcher.
                                if (value == null) {
                                    observer.onComplete();
                                } else {
                                    observer.onSuccess(value);
                                }
                            }
                        };
                    }

                    @Override
                    public Single<Boolean> write(K key, V value) {
                        return new Single<Boolean>() {
                            @Override
                            protected void subscribeActual(SingleObserver<? super Boolean> emitter) {
                                store.put(loader.keyOf(key), value);
                                // Success is reported once the row has been written.
                                emitter.onSuccess(true);
                            }
                        };
                    }
                })
                .open();

        this.loader = loader;
    }


    public interface Loader<K, V> {

        String keyOf(K key);

        void load(K key, Callback<V> callback);

    }

    public interface Callback<V> {

        void onError(Throwable throwable);

        void onSuccess(V value);

    }

    /**
     * Writes only the table; Store's memory copy for this key is not changed here.
     */
    public void put(K key, V value) {
        this.store.remove(loader.keyOf(key));
        this.store.put(loader.keyOf(key), value);
    }

    public void clear() {
        // Clears Store's memory cache and every row of this cache's table.
        this.cache.clear();
        this.store.clear();
    }

    private static <V> void notifySuccess(Callback<V> callback, V value) {
        callback.onSuccess(value);
    }

    private static <V> void notifyError(Callback<V> callback, Throwable error) {
        callback.onError(error);
    }

    /**
     * Wraps the callback-style Loader in a Single: the Callback's onSuccess and onError map one to
     * one onto the emitter, so the Single finishes only when the Loader calls back.
     */
    private <K> Single fetch(Loader loader, K key) {
        return new Single<V>() {
            @Override
            protected void subscribeActual(SingleObserver<? super V> emitter) {
                loader.load(key, new Callback<V>() {
                    @Override
                    public void onError(Throwable throwable) {
                        emitter.onError(throwable);
                    }

                    @Override
                    public void onSuccess(V v) {
                        emitter.onSuccess(v);
                    }
                });
            }
        };
    }

    public void get(K key, Callback<V> callback) {
        // Results and errors reach the callback on whatever thread Store emits on, since no
        // scheduler is chosen here.
        this.cache.get(key).subscribe(v -> notifySuccess(callback, v), throwable -> notifyError(callback, throwable));
    }

}
