package ir.sybevio.root;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import app.network.AppRegistry;
import app.network.Seeder;
import app.settings.AppSettings;
import app.util.AppContext;
import cache.source.PackedFileLoader;

import java.io.IOException;
import java.io.InputStream;

import seed.DefaultDataSeeder;

/**
 * The application: fills AppContext (storage, Realm, Iconify, main activity), the settings and
 * fonts, the store's seed data, and the one Picasso that the views load images with.
 */
public class MyApp extends Application {
    public static Context appContext;
    public static MyApp instance;

    private static Picasso picasso;

    public static Picasso picassoInstance() {
        return picasso;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();

        AppContext.init(this, getPackageName(), MainActivity.class, null,
                new Handler(Looper.getMainLooper()), true);
        AppSettings.applyColors();

        // The store's own data (default categories, the app's own product) and its id for the
        // server requests.
        Seeder seeder = new DefaultDataSeeder();
        AppRegistry.getInstance().setClient(seeder);
        seeder.initialize(this);

        picasso = new Picasso.Builder(this)
                .addRequestHandler(new PackedFileHandler(this))
                .build();
    }

    /**
     * Serves the "file:///packed_file/<path>" URIs that PackedFileLoader hands Picasso for an
     * image stored inside a file pack.
     */
    static class PackedFileHandler extends RequestHandler {
        private static final String PREFIX = "/packed_file/";
        private final Context context;

        PackedFileHandler(Context context) {
            this.context = context;
        }

        @Override
        public boolean canHandleRequest(Request data) {
            Uri uri = data.uri;
            return uri != null && "file".equals(uri.getScheme())
                    && uri.getPath() != null && uri.getPath().startsWith(PREFIX);
        }

        @Override
        public Result load(Request request, int networkPolicy) throws IOException {
            String path = request.uri.getPath().substring(PREFIX.length());
            InputStream stream = new PackedFileLoader("", path, context).openStream();
            if (stream == null) {
                throw new IOException("no packed file " + path);
            }
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                if (bitmap == null) {
                    throw new IOException("not an image: " + path);
                }
                return new Result(bitmap, Picasso.LoadedFrom.DISK);
            } finally {
                stream.close();
            }
        }
    }
}
