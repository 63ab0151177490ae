/*
 * Supplies a request's timeout and retry count; retry, called after each failure, may rethrow to
 * stop.
 */
package net.jalvovia;

import com.android.volley.VolleyError;

public interface RetryPolicy {

    // 当前连接超时时间（毫秒）
    int getCurrentTimeout();

    // 当前第几次重试
    int getCurrentRetryCount();

    // 在失败的情况下通知重试
    void retry(VolleyError error) throws VolleyError;

}
