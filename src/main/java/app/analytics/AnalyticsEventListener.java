package app.analytics;

import android.os.Bundle;

/**
 *
 * Interface for logging analytics events
 *
 */
public interface AnalyticsEventListener {

    /**
     * This method is invoked each time an analytics event is logged.
     *
     * @param eventName       the name of the analytics event
     * @param eventParameters the parameters of the analytics event
     */
    void onEvent(String eventName, Bundle eventParameters);

}
