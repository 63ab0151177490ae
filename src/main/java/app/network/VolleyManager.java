package app.network;

import android.graphics.Bitmap;

import app.util.AppContext;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Lazily created, process-wide holder of one request queue and one image loader.
 */
public class VolleyManager {
    private static VolleyManager instance;

    private RequestQueue queue;
    private d1.i_2 imageLoader;

    private VolleyManager() {
        queue = getQueue();
        imageLoader = new d1.i_2(queue, new d1.i_2.a_2() {
            private final p.e_2<String, Bitmap> cache = new p.e_2<>(20);

        });
    }

    /**
     * synchronized so concurrent first calls create only one instance. The constructor fills the
     * queue, so later getQueue calls return that same queue.
     */
    public static synchronized VolleyManager getInstance() {
        if (instance == null) {
            instance = new VolleyManager();
        }
        return instance;
    }

    public RequestQueue getQueue() {
        if (queue == null) {
            queue = d1.l_2.a(AppContext.get());
        }
        return queue;
    }

    public <T> void addToQueue(Request<T> req) {
        getQueue().add(req);
    }
}
