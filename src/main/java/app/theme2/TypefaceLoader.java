/*
 * Loads fonts from the assets' fonts folder by file name and keeps each loaded Typeface in a
 * static map for reuse. A name that fails to load returns null and is not cached, so it is tried
 * again next time.
 */
package app.theme2;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class TypefaceLoader {
    private static final SimpleArrayMap<String, Typeface> typefaceCache = new SimpleArrayMap<>();

    public static Typeface getTypeface(Context context, String fName) {
        // The check and the insert share one lock, so two threads cannot both load the same font.
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(fName)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fName));
                    typefaceCache.put(fName, typeface);
                    return typeface;
                } catch (RuntimeException rte) {
                    // Font cannot be found in assets.
                    return null;
                }
            }
            return typefaceCache.get(fName);
        }
    }
}
