/*
 * JobIntentService that takes a MyAppsResult parcelled in the intent, opens a products Realm, runs
 * InstalledSyncer over the result and times the sync with Trace. Callers add work through
 * enqueueWork.
 */
package ir.sybevio.root.connection;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.profiling.Trace;
import app.util.LogHelper;

import io.realm.Realm;

import ir.sybevio.root.products.Products;

public class MyAppsAnalyserService extends JobIntentService {
    public static final String DATA_TAG = "GetMyAppsResult";
    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1001;

    @Override
    protected void onHandleWork(Intent intent) {
        LogHelper.debugFor(this, "intent received");

        MyAppsResult result;
        try {
            // An unparcelling failure is printed and the work item ends.
            result = intent.getParcelableExtra(DATA_TAG);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Realm realm = Products.openRealm();

        InstalledSyncer analyzer = new InstalledSyncer(realm, result);

        Trace trace = new Trace("Analyse");
        trace.start();

        analyzer.sync();

        trace.stop();

        // Each work item opens its own Realm and closes it after the sync.
        realm.close();
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, MyAppsAnalyserService.class, JOB_ID, work);
    }
}
