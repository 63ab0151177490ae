/*
 * Contract for loading an image into an ImageView, either now or ahead of time, with
 * LoadCallback.onLoaded signalling when loading finishes.
 */
package app.image;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(Context context, ImageView imageView, LoadCallback callback);

    void preloadImage(Context context, ImageView imageView, LoadCallback callback);

    interface LoadCallback {

        void onLoaded();
    }
}
