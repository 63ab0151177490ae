package apps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/**
 * Stand-in part shared by the other apps' providers in this folder: what the project never calls
 * of a provider (types, changes, and writes that a provider does not override).
 */
abstract class AppProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
