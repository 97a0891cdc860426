/*
 * Map-icon variant of the image helper: it caches under table objMapImage, scales every bitmap,
 * and hands the result to setCustomMapIcon.
 */
package pl.cysavo.tools.icons;

import android.content.Context;
import android.graphics.Bitmap;

import app.cache.PersistentCache;

import org.slf4j.Logger;

public class ObjMapImageHelper<T extends CustomIconObject> extends ObjImageHelper<T> {

    @Override
    protected int requiredScaleInDp(Bitmap bmp) {
        // The target is a quarter of the longer side; for example, a 200x120 bitmap gives 50. A
        // bitmap whose sides are both under 4 gives 0, so scaling is skipped.
        return Math.max(bmp.getWidth(), bmp.getHeight()) / 4;
    }

    @Override
    protected void postProcess(CustomIconObject obj, Bitmap bitmap) {
        obj.setCustomMapIcon(bitmap);
    }

    @Override
    protected String getSqlTableName() {
        return "objMapImage";
    }

    public ObjMapImageHelper(Context context, Logger log, PersistentCache.Loader<T, ObjMediaDataList> loader) {
        super(context, log, loader);
    }
}
