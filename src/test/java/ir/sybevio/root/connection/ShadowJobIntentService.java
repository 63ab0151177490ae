package ir.sybevio.root.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

/**
 * The host's part of a JobIntentService under Robolectric (the tests and the start command), where
 * no JobScheduler runs the enqueued work: enqueueWork creates the service, hands it the work and
 * destroys it, as the system does for one job. The work runs at once on the calling thread.
 */
@Implements(JobIntentService.class)
public class ShadowJobIntentService extends ShadowService {

    @Implementation
    protected static void enqueueWork(Context context, ComponentName component, int jobId, Intent work) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends JobIntentService> type =
                    (Class<? extends JobIntentService>) Class.forName(component.getClassName());
            ServiceController<? extends JobIntentService> controller = Robolectric.buildService(type, work).create();
            Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            onHandleWork.setAccessible(true);
            onHandleWork.invoke(controller.get(), work);
            controller.destroy();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot run the work of " + component, e);
        }
    }
}
