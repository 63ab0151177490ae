/*
 * JobIntentService that takes a MainResult parcelled in the intent, opens a products Realm, runs
 * CatalogSyncer over the result and times the sync with Trace. Callers add work through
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

public class MainDataAnalyserService extends JobIntentService {
    public static final String DATA_TAG = "GetMainResult";
    /**
     * Unique job ID for this service.
     */
    static final int JOB_ID = 1000;

    @Override
    protected void onHandleWork(Intent intent) {
        LogHelper.debugFor(this, "intent received");

        MainResult result;
        try {
            // A failure while unparcelling is logged and the work item ends.
            result = intent.getParcelableExtra(DATA_TAG);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.errorFor(this, e.toString());
            return;
        }

        // Each work item opens its own Realm and closes it once the sync finishes.
        Realm realm = Products.openRealm();

        LogHelper.verboseFor(this, result.toString());

        CatalogSyncer analyzer = new CatalogSyncer(realm, result);

        Trace trace = new Trace("Analyse");
        trace.start();

        analyzer.sync();

        trace.stop();
        realm.close();
    }

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, MainDataAnalyserService.class, JOB_ID, work);
    }
}
