/*
 * Runs a content-resolver query for a URI on a background AsyncTask as soon as it is constructed,
 * then publishes the resulting cursor to observers. Publishing goes through postValue, which
 * reaches the setValue override where a pending flag is raised. Each registered observer is
 * wrapped so that the first wrapper to see the cursor consumes the flag, giving one delivery per
 * cursor.
 */
package livedata.events;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.ContentResolverCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.MutableLiveData;

import app.util.LogHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class CursorLiveData extends MutableLiveData<Cursor> {

    private final AtomicBoolean pending = new AtomicBoolean(false);
    private CursorLoadTask loadTask;

    public CursorLiveData(ContentResolver context, String uri) {
        this.loadTask = new CursorLoadTask(this, context, uri);
        this.loadTask.execute();
    }

    private void dispatchCursor(Observer observer, Cursor cursor) {
         // compareAndSet clears the flag in the same step, so a second observer, or a redelivery
         // after a lifecycle change, sees false and is skipped.
         if (pending.compareAndSet(true, false)) {
            observer.onChanged(cursor);
        }
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super Cursor> observer) {
        if (hasActiveObservers()) {
            LogHelper.warn("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        super.observe(owner, c -> dispatchCursor(observer, c));
    }

    @Override
    public void setValue(Cursor t) {
        this.pending.set(true);
        super.setValue(t);
    }

    public void postCursor(Cursor c) {
        postValue(c);
    }

    private static class CursorLoadTask extends AsyncTask<Void, Void, Cursor> {
        /**
         * Held weakly so a pending query does not keep the live data alive.
         */
        private final WeakReference<CursorLiveData> owner;
        private final String uri;
        private final ContentResolver resolver;

        public CursorLoadTask(CursorLiveData liveData, ContentResolver cr, String uri) {
            this.owner = new WeakReference(liveData);
            this.uri = uri;
            this.resolver = cr;
        }

        @Override
        protected Cursor doInBackground(Void... voids) {
            Uri parsedUri = Uri.parse(this.uri);
            Cursor cursor = ContentResolverCompat.query(this.resolver, parsedUri, null, null, null, null, null);
            if (cursor != null) {
                try {
                    // Reading the count makes the cursor run its query here on the background
                    // thread, and if that fails the cursor is closed before the exception
                    // propagates.
                    cursor.getCount();
                } catch(RuntimeException e) {
                    cursor.close();
                    throw e;
                }
            }

            return cursor;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            CursorLiveData target = this.owner.get();
            if (target != null) {
                target.postCursor(cursor);
            } else if (cursor != null) {
                cursor.close();
            }
        }

    }
}
