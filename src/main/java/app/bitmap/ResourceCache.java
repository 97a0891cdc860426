/*
 * Memoizes resource lookups in process-wide static maps, so repeated requests for the same colour,
 * drawable or decoded bitmap return one shared object instead of reloading it. Each getter checks
 * its map and, only on a miss, loads through the given Context's Resources and stores the result.
 * Nothing is ever evicted. Every getter is static synchronized, so they all share the class lock
 * and can be called from any thread.
 */
package app.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.HashMap;

public class ResourceCache {

    /**
     * Keys are resource ids only, so the Context of the first call decides the value. A later call
     * with a different Context, for example another theme or configuration, still gets that first
     * result.
     */
    private static HashMap<Integer, Integer> colorCache = new HashMap<>();
    private static HashMap<Integer, Drawable> drawableCache = new HashMap<>();

    private static HashMap<Bitmap, Drawable> bitmapDrawableCache = new HashMap<>();

    private static HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    private static HashMap<byte[], Bitmap> bitmapByDataCache = new HashMap<>();
    private static HashMap<View, Bitmap> bitmapByViewCache = new HashMap<>();

    private static HashMap<Integer, ColorDrawable> colorDrawableCache = new HashMap<>();
    private static HashMap<Integer, ColorDrawable> colorDrawableByIdCache = new HashMap<>();

    public static synchronized Bitmap getBitmap(Context context, int resId) {
        Bitmap result = bitmapCache.get(resId);
        if (result != null) {
            return result;
        }

        // A null result from decoding is stored, but it reads as a miss on the next call, so
        // decoding is tried again.
        result = BitmapFactory.decodeResource(context.getResources(), resId);
        bitmapCache.put(resId, result);
        return result;
    }

    public static synchronized int getColor(Context context, int resId) {
        Integer cached = colorCache.get(resId);
        if (cached != null) {
            return cached;
        }

        cached = context.getResources().getColor(resId);
        colorCache.put(resId, cached);
        return cached;
    }

    public static synchronized ColorDrawable getColorDrawable(Context context, int resId) {
        ColorDrawable cached = colorDrawableCache.get(resId);

        if (cached != null) {
            return cached;
        }

        // Goes through getColor, so the colour cache is filled as a side effect.
        cached = new ColorDrawable(getColor(context, resId));
        colorDrawableCache.put(resId, cached);
        return cached;
    }

    public static synchronized Drawable getDrawable(Context context, int resId) {
        Drawable result = drawableCache.get(resId);
        if (result != null) {
            return result;
        }

        // The same Drawable instance goes to every caller, so state set on it, such as bounds or
        // alpha, is seen everywhere it is shown.
        result = context.getResources().getDrawable(resId);
        drawableCache.put(resId, result);

        return result;
    }

    public static synchronized Drawable getBitmapDrawable(Context context, Bitmap bitmap) {
        Drawable result = bitmapDrawableCache.get(bitmap);
        if (result != null) {
            return result;
        }

        result = new BitmapDrawable(context.getResources(), bitmap);
        bitmapDrawableCache.put(bitmap, result);
        return result;
    }
}
