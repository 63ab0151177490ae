package net.jalvovia;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Interface responsible for delivering results.
 */
public interface ResponseDelivery {
    /**
     * 接收正常响应
     */
    void postResponse(Request<?> request, Response<?> response);

    /**
     * Delivers a response together with a runnable.
     */
    void postResponseThen(Request<?> request, Response<?> response, Runnable runnable);

    /**
     * 接收错误响应
     */
    void postError(Request<?> request, VolleyError error);
}
