/*
 * Wraps any non-null object as a Glide cache key. In-memory lookups use the object's own equals
 * and hashCode, while the disk cache key is the bytes of its toString in Key.CHARSET.
 */
package app.cache.key;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

public final class ObjectKey implements Key {
    private final Object key;

    public ObjectKey(Object key) {
        this.key = Preconditions.checkNotNull(key);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            return this.key.equals(other.key);
        }
        return false;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Two objects that differ but print the same string share one disk cache entry.
        messageDigest.update(key.toString().getBytes(CHARSET));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{object=" + key + "}";
    }
}
