/*
 * Icon variant of the image helper: it caches under table objImage, never rescales, and hands each
 * decoded bitmap to setCustomIcon.
 */
package pl.cysavo.tools.icons;

import android.content.Context;
import android.graphics.Bitmap;

import app.cache.PersistentCache;

import org.slf4j.Logger;

public class ObjIconImageHelper<T extends CustomIconObject> extends ObjImageHelper<T> {

    @Override
    protected int requiredScaleInDp(Bitmap bmp) {
        // Returning 0 makes loadIcon skip scaling entirely.
        return 0;
    }

    @Override
    protected void postProcess(CustomIconObject obj, Bitmap bitmap) {
        obj.setCustomIcon(bitmap);
    }

    @Override
    protected String getSqlTableName() {
        return "objImage";
    }

    public ObjIconImageHelper(Context context, Logger log, PersistentCache.Loader<T, ObjMediaDataList> loader) {
        super(context, log, loader);
    }

    /**
     * Stores a one-entry list under the object as the cache key: the given Base64 content, the
     * object's icon hash and id, and type Icon. That single entry is the first element loadIcon
     * later reads.
     */
    public void add(T objIcon, String objIconBase64) {
        var data = new ObjMediaDataList();
        var content = new ObjMediaData();
        data.add(content);
        content.Content = objIconBase64;
        content.ContentHash = objIcon.getCustomIconBase64Hash();
        content.ObjId = objIcon.getObjId();
        content.Type = ObjMediaData.MediaTypes.Icon.getValue();
        iconCache.put(objIcon, data);
    }
}
