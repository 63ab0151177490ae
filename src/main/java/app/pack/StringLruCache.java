/*
 * Caches strings in least-recently-used order, with maxSize counting the total characters of
 * stored values.
 */
package app.pack;

import androidx.collection.LruCache;

public class StringLruCache extends LruCache<String, String> {

    public StringLruCache(int maxSize) {
        super(maxSize);
    }
    @Override
    protected int sizeOf(String key, String value) {
        return value.length();
    }
}
