/*
 * Loads an object's image from a persistent cache keyed by the object, decodes the Base64 content
 * into a bitmap, scales it if needed, and then hands it to the object and to an optional callback.
 * Subclasses choose the cache table name, the scale and which setter receives the bitmap.
 */
package pl.cysavo.tools.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import app.bitmap2.BitmapUtils;
import app.cache.PersistentCache;

import callbacks.ResultCallback2;

import org.slf4j.Logger;

public abstract class ObjImageHelper<T extends CustomIconObject>{
    protected PersistentCache<T, ObjMediaDataList> iconCache = null;
    private Logger log;
    private static final String TAG = "ObjImageHelper";

    protected abstract int requiredScaleInDp(Bitmap bmp);

    protected abstract void postProcess(CustomIconObject obj, Bitmap bitmap);

    protected abstract String getSqlTableName();

    public ObjImageHelper(Context context, Logger log, PersistentCache.Loader<T, ObjMediaDataList> loader) {
        this.log = log;
        // getSqlTableName is called here, before any subclass constructor body runs, so
        // implementations must not depend on subclass fields; the shown implementations return
        // constants.
        iconCache = new PersistentCache<>(context, getSqlTableName(), ObjMediaDataList.class, loader);
    }

    public void loadIcon(Context context, T obj, ResultCallback2<Bitmap> callback) {
        iconCache.get(obj, new PersistentCache.Callback<ObjMediaDataList>() {
            @Override
            public void onSuccess(ObjMediaDataList data) {
                // Only the first list entry is used. When the list is empty or its content is null,
                // a warning is logged and the callback is never called.
                if (data.isEmpty() || data.get(0).Content == null) {
                    String err = "Bitmap content is null in cache for obj: " + obj;

                    log.warn(err);
                    Log.w(TAG, err);
                } else {
                    Bitmap bitmap = BitmapUtils.decodeBase64(data.get(0).Content);

                    // requiredScaleInDp is evaluated twice, once to decide whether to scale and
                    // once for the target size; any value above 0 triggers scaling.
                    if (requiredScaleInDp(bitmap) > 0) {
                        bitmap = BitmapUtils.scaleToDimen(context, bitmap, requiredScaleInDp(bitmap));
                    }

                    // postProcess runs before the callback, so the object already holds the bitmap
                    // when the callback fires.
                    postProcess(obj, bitmap);

                    if (callback != null) {
                        callback.onSuccess(bitmap);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                // Errors are only logged, and the callback is not invoked.
                log.error(t.toString());
                Log.e(TAG, t.toString());
            }
        });
    }
}
