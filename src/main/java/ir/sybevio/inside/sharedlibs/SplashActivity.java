/*
 * Shows a portrait splash screen while a background task runs the app's activation check, then
 * closes the splash. The task is kept in a static field so it outlives a recreated activity. Each
 * onCreate either starts a new task or attaches the new activity instance to the running one
 * through a weak reference. When the task completes or is cancelled it clears the app cache, drops
 * the static reference and finishes whichever activity is attached at that moment.
 */
package ir.sybevio.inside.sharedlibs;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppContext;
import app.util.LogHelper;

import ir.sybevio.root.R;

import java.lang.ref.WeakReference;

public class SplashActivity extends AppCompatActivity {
    /**
     * Static so a task started by one activity instance is found again after recreation. It is
     * null before the first start, and again once the task has finished an attached activity.
     */
    private static PreparationTask preparationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.splash);

        // A cancelled or finished task is discarded, and the splash ends after cleanup rather than
        // restarting preparation.
        if (preparationTask != null) {
            // Rebinding first means that a task still running finishes the visible splash, not the
            // destroyed instance that started it.
            preparationTask.attach(this);
            if (preparationTask.isCancelled()
                    || preparationTask.getStatus() == AsyncTask.Status.FINISHED) {
                preparationTask = null;
                AppContext.clearCache();
                finish();
            }
        } else {
            preparationTask = new PreparationTask(this);
            preparationTask.execute();
        }
    }

    private static class PreparationTask extends AsyncTask<String, String, String> {
        /**
         * Held weakly so the background task does not keep a destroyed activity in memory.
         */
        private WeakReference<AppCompatActivity> activityRef;

        PreparationTask(AppCompatActivity activity) {
            attach(activity);
        }

        /**
         * The cache is cleared on every path, but the static field is cleared only when an
         * activity is attached. With no activity, the finished task stays in the field, so the
         * next onCreate sees FINISHED and does the cleanup itself.
         */
        private void finishActivity() {
            AppContext.clearCache();
            Activity activity = getActivity();
            if (activity != null) {
                preparationTask = null;
                activity.finish();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            Log.v("SplashActivity", "start preparing");
            // Runs on the worker thread. The returned value is null and the callbacks ignore it.
            AppContext.checkActivation();
            return null;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            finishActivity();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogHelper.log("SplashActivity","end preparing");
            finishActivity();
            // Detaching after finishing leaves the task with no reference to the activity.
            detach();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finishActivity();
        }

        private AppCompatActivity getActivity() {
            if (activityRef != null)
                return activityRef.get();
            else return null;
        }

        void attach(AppCompatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        void detach() {
            activityRef = null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

}
