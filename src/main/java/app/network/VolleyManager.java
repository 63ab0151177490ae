/*
 * Lazily creates one process-wide Volley request queue with a disk cache, plus an image loader
 * backed by a small in-memory bitmap cache. Requests from BaseApiRequest go through addToQueue,
 * which creates and starts the queue on first use.
 */
package app.network;

import android.graphics.Bitmap;

import app.util.AppContext;

import androidx.collection.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

public class VolleyManager {
    private static VolleyManager instance;

    private RequestQueue queue;
    private ImageLoader imageLoader;

    private VolleyManager() {
        // The queue is created here, before the image loader, because ImageLoader needs it.
        queue = getQueue();
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            // androidx LruCache counts each entry as 1 by default, so this holds the 20 most
            // recently used bitmaps keyed by URL.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public RequestQueue getQueue() {
        if (queue == null) {
            // What Volley.newRequestQueue(context) builds on API 9 and later; that factory also
            // names the legacy Apache HTTP client, which a JVM host doesn't have.
            queue = new RequestQueue(new DiskBasedCache(new File(AppContext.getContext().getCacheDir(), "volley")),
                    new BasicNetwork(new HurlStack()));
            // start() launches the dispatcher threads that process queued requests.
            queue.start();
        }
        return queue;
    }

    public <T> void addToQueue(Request<T> req) {
        getQueue().add(req);
    }
}
