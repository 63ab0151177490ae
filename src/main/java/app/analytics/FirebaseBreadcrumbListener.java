package app.analytics;

import android.os.Bundle;

import breadcrumbs.BreadcrumbHandler;
import breadcrumbs.BreadcrumbSource;
import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event listener that creates breadcrumbs from analytics events.
 */
public class FirebaseBreadcrumbListener implements AnalyticsEventListener, BreadcrumbSource {

  // The handler that receives a breadcrumb for every event.
  private BreadcrumbHandler breadcrumbs;

  /**
   * Builds {"name": ..., "parameters": {...}} with one JSON entry per Bundle key. An empty Bundle
   * still yields an empty "parameters" object.
   */
  private static String serializeEvent(String eventName, Bundle eventParameters)
      throws JSONException {
    JSONObject serializedEvent = new JSONObject();
    JSONObject serializedParams = new JSONObject();

    for (String key : eventParameters.keySet()) {
      // Values go in with their Bundle type. A value JSONObject rejects, such as a NaN double,
      // throws JSONException and the whole breadcrumb is dropped.
      serializedParams.put(key, eventParameters.get(key));
    }

    serializedEvent.put("name", eventName);
    serializedEvent.put("parameters", serializedParams);

    return serializedEvent.toString();
  }

  @Override
  public void register(BreadcrumbHandler breadcrumbs) {
    this.breadcrumbs = breadcrumbs;
    Logger.getLogger().debug("Registered Firebase Analytics event receiver for breadcrumbs");
  }

  @Override
  public void onEvent(String eventName, Bundle eventParameters) {
    // Events logged before register() are dropped, not queued.
    if (breadcrumbs != null) {
      try {
        // Add an identifier that marks the breadcrumb as a serialized analytics event
        String serializedEvent = "$A$:" + serializeEvent(eventName, eventParameters);
        breadcrumbs.handleBreadcrumb(serializedEvent);
      } catch (JSONException ex) {
        Logger.getLogger().warn("Unable to serialize Firebase Analytics event to breadcrumb.");
      }
    }
  }
}
