package ir.sybevio.root;

import android.app.Application;
import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The application: fills AppContext (storage, Realm, Iconify, main activity), the settings and
 * fonts, and the one Picasso that the views load images with.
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

        picasso = new Picasso.Builder(this).build();
    }
}
