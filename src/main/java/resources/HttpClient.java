/*
 * Runs an HttpRequest to get an HttpResponse, and can be shut down.
 */
package resources;

import http.HttpResponse;
import http.HttpRequest;

public interface HttpClient {
    HttpResponse execute(HttpRequest request);

    void shutdown();
}
