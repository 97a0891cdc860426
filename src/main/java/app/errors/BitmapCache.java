/*
 * A process-wide map from id to Bitmap. Every read and write holds one static lock, so lookups and
 * replacements from different threads do not interleave.
 */
package app.errors;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {
	private final static Object lock = new Object();
	private static HashMap<Long, Bitmap> bitmapsById = new HashMap<Long, Bitmap>();

	public static Bitmap getCachedBitmap(Long id) {
		synchronized (lock) {
			return bitmapsById.get(id);
		}
	}

	public static void cacheBitmap(Long id, Bitmap bitmap) {
		synchronized (lock) {
			bitmapsById.remove(id);
			bitmapsById.put(id, bitmap);
		}
	}
}
