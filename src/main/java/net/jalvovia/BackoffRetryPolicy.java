package net.jalvovia;

import com.android.volley.VolleyError;

/**
 * Each retry adds timeout × multiplier to the timeout, so the default 2500 ms becomes 5000, then
 * 10000. The default allows one retry, and the second call throws.
 */
public class BackoffRetryPolicy implements RetryPolicy {

    private int currentTimeoutMs;
    private int retryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public BackoffRetryPolicy() {
        this(2500, 1, 1f);
    }

    /**
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxNumRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public BackoffRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        currentTimeoutMs = initialTimeoutMs;
        maxRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * 获取当前连接超时时间
     */
    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    /**
     * 获取当前重试次数
     */
    @Override
    public int getCurrentRetryCount() {
        return retryCount;
    }

    /**
     * 当前剩余重试次数是否允许
     */
    protected boolean isRetryAllowed() {
        // Inclusive bound: a retryCount equal to maxRetries is still allowed.
        return retryCount <= maxRetries;
    }

    /**
     * 重试请求并增加超时时间
     * @param error 抛出失败错误
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        retryCount ++;
        // 计算新的连接超时时间
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);

        // 如果已无剩余重试次数，抛出重试失败的错误
        if (!isRetryAllowed()) {
            throw error;
        }
    }

}
