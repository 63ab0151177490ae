/*
 * Bitmap store keyed by URL, reporting its current and maximum size.
 */
package resources;

import android.graphics.Bitmap;

public interface BitmapCache {
    Bitmap get(String url);
    void put(String url, Bitmap bitmap);
    void clear();
    int size();
    int maxSize();
}
