/*
 * Wraps one shared AppMeasurement behind the AnalyticsConnector interface, and every caller of
 * getInstance gets the same connector. User properties and events pass through b_2 checks in
 * order, and the method returns without forwarding when any check fails. Otherwise they reach the
 * measurement object. Listeners are kept as one stub per origin in a concurrent map, and only the
 * origins fiam, crash and clx get a stub. When app.t() is true at creation, a subscription keeps
 * the measurement's data collection flag in step with later events.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.measurement.v2_2;
import com.google.firebase.analytics.connector.internal.f_2;
import com.google.firebase.d_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import common.Preconditions;
import events.Subscriber;
import measurement.AppMeasurement;

public class FirebaseAnalyticsConnector implements AnalyticsConnector {
    /**
     * Volatile so the unsynchronized first null check in getInstance sees a fully built connector
     * published by another thread.
     */
    private static volatile AnalyticsConnector instance;
    final AppMeasurement measurement;
    /**
     * Maps an origin string to the stub created for it in registerListener; raw-typed, backed by a
     * ConcurrentHashMap.
     */
    final Map listeners;

    FirebaseAnalyticsConnector(AppMeasurement analytics) {
        Preconditions.checkNotNull(analytics);
        measurement = analytics;
        listeners = new ConcurrentHashMap();
    }

    public static AnalyticsConnector getInstance(d_2 app, Context context, Subscriber
            subscriber) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriber);
        Preconditions.checkNotNull(context.getApplicationContext());
        // Double-checked locking: the outer check skips the lock once built, and the inner one
        // stops two threads that both saw null from creating two connectors.
        if (instance == null) {
            synchronized (FirebaseAnalyticsConnector.class) {
                if (instance == null) {

                    // Holds at most the one data collection key, hence the capacity of 1; when
                    // app.t() is false it stays empty.
                    Bundle bundle = new Bundle(1);
                    if (app.t()) {
                        // Runnable::run is passed as the runner, which runs a task directly on the
                        // thread that calls it.
                        subscriber.subscribe(com.google.firebase.a_2.class,
                                Runnable::run,
                                event -> {
                                    boolean enabled = ((com.google.firebase.a_2) event.getPayload
                                            ()).a;
                                    // The class lock makes a handler running on another thread
                                    // wait until getInstance has assigned instance, and only then
                                    // applies the flag to that connector's measurement.
                                    synchronized (FirebaseAnalyticsConnector.class) {
                                        ((FirebaseAnalyticsConnector) Preconditions.checkNotNull(instance))
                                                .measurement.setDataCollectionEnabled(enabled);
                                    }
                                });
                        bundle.putBoolean("dataCollectionDefaultEnabled", app
                                .s());
                    }
                    // The bundle goes to v2_2.s, and p() of its result becomes the wrapped
                    // measurement.
                    instance = new FirebaseAnalyticsConnector(v2_2.s(context, null,
                            null, null, bundle).p());
                }
            }
        }

        return instance;
    }

    @Override
    public void setUserProperty(String origin, String name, Object value) {
        if (!com.google.firebase.analytics.connector.internal.b_2.f(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.g(origin, name)) {
            return;
        }
        this.measurement.setUserProperty(origin, name, value);
    }

    @Override
    public void logEvent(String origin, String name, Bundle bundle) {
        // Replacing null with an empty Bundle means the checks and the measurement never receive
        // null.
        if (null == bundle)
            bundle = new Bundle();

        if (!com.google.firebase.analytics.connector.internal.b_2.f(origin)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.d(name, bundle)) {
            return;
        }
        if (!com.google.firebase.analytics.connector.internal.b_2.c(origin, name, bundle)) {
            return;
        }

        // Runs only once all three checks returned true, just before the event is forwarded.
        com.google.firebase.analytics.connector.internal.b_2.b(origin, name, bundle);

        this.measurement.logEvent(origin, name, bundle);
    }

    @Override
    public Registration registerListener(String origin, Listener listener) {
        Preconditions.checkNotNull(listener);

        // Returns null for an origin that b_2.f rejects or one that already has a stub, so the
        // first registration per origin wins.
        if (!com.google.firebase.analytics.connector.internal.b_2.f(origin)
                || hasListener(origin))
            return null;

        AppMeasurement iAppMeasurement = this.measurement;

        Object listenerStub = null;
        // Example: "fiam" gets an internal.d_2 stub and "crash" or "clx" gets an f_2 stub. Any
        // other origin leaves listenerStub null, so null is returned and nothing is stored.
        if (!"fiam".equals(origin)) {
            if ("crash".equals(origin) || "clx".equals(origin)) {
                listenerStub = new f_2(iAppMeasurement, listener);
            }
        } else {
            // Fully qualified because the simple name d_2 is already taken by the imported
            // com.google.firebase.d_2.
            listenerStub = new com.google.firebase.analytics.connector.internal.d_2(iAppMeasurement, listener);
        }
        if (null == listenerStub)
            return null;

        this.listeners.put(origin, listenerStub);
        return new Registration() {
        };
    }

    private final boolean hasListener(String origin) {
        // An empty origin counts as having no listener.
        return !origin.isEmpty()
                && this.listeners.containsKey(origin)
                && this.listeners.get(origin) != null;
    }
}
