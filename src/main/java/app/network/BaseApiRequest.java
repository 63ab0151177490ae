/*
 * Base for JSON API calls that send a common parameter set and deliver a typed model. trySend
 * builds the parameters, then send cancels any earlier call and queues a ModelRequest on the
 * shared Volley queue. Its listeners clear the current request before passing the result to
 * onSuccess or onError. Subclasses add fields through addExtraParams and handle results in the
 * abstract callbacks.
 */
package app.network;

import android.content.Context;
import android.provider.Settings;

import app.util.AppContext;
import app.util.LogHelper;
import app.util.StringUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiRequest<T extends ApiModel> {
    private final String baseUrl;
    private final String platform;
    private final String endpoint;
    private ModelRequest<T> currentRequest = null;
    private JSONObject params;
    /**
     * Clearing currentRequest first means a later cancel does not try to cancel a call that
     * already finished.
     */
    private Response.Listener<T> successListener = new Response.Listener<T>() {
        @Override
        public void onResponse(T response) {
            currentRequest = null;
            onSuccess(response);
        }
    };
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            currentRequest = null;
            onError(error);
        }
    };
    private final String requestTag;

    public abstract void onStart();

    public abstract void onError(VolleyError volleyError);

    public abstract void onSuccess(T t);

    public BaseApiRequest(String platform, String endpoint, String requestTag, Class<T> mClass) {
        this.requestTag = requestTag;
        this.responseClass = mClass;
        this.baseUrl = ServerConfig.apiBaseUrl;
        this.platform = platform;
        this.endpoint = endpoint;
    }

    /**
     * Returns an empty string when the lookup throws; the platform can still return null when the
     * setting is missing.
     */
    private String readAndroidId(Context context) {
        String result = "";
        try {
            result = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Cancels both the tracked call and anything in the shared queue carrying this request's tag.
     */
    public void cancel() {
        if (currentRequest != null) {
            try {
                currentRequest.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentRequest = null;
        }
        VolleyManager.getInstance().getQueue().cancelAll(requestTag);
    }

    protected boolean isOk(ResultHolder result) {
        if (result != null) {
            if ("ok".equals(result.getResult())) {
                return true;
            }
            onStart();
        }
        return false;
    }

    protected void addExtraParams(JSONObject params) throws JSONException {
    }

    /**
     * Rebuilds params from scratch on each call. application_id stays 0 when the client lookup
     * throws, and username and session_id are sent only when stored and non-empty.
     */
    public void buildParams() throws JSONException {
        params = new JSONObject();
        params.put("platform", this.platform);
        int appId = 0;

        try {
            appId = AppRegistry.getInstance().getClient().getApplicationId();
        } catch (Exception e) {
        }

        params.put("application_id", appId);
        final String android_id = readAndroidId(AppContext.getContext());
        params.put("device_id", android_id);
        SessionStore store = new SessionStore();
        String session = store.getUser();
        String sessionId = store.getSessionId();
        if (StringUtils.isNotEmpty(session)) {
            params.put("username", session);
        }


        if (StringUtils.isNotEmpty(sessionId)) {
            params.put("session_id", sessionId);
        }

        // A JSONException from a subclass's extra fields is printed and swallowed, so the base
        // parameters are still sent.
        try {
            addExtraParams(params);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false only when the base parameters fail to build; delivery results arrive later
     * through the callbacks.
     */
    public boolean trySend() {
        boolean result = false;
        try {
            buildParams();
            send();
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Calling send without buildParams passes null params, which ModelRequest sends as a GET with
     * no body.
     */
    public void send() {
        cancel();
        currentRequest = new ModelRequest<>(getUrl(), params, successListener, errorListener, responseClass);
        LogHelper.verbose(this.getClass().getSimpleName(), "send request");
        VolleyManager.getInstance().addToQueue(currentRequest);
    }

    private final Class<T> responseClass;

    /**
     * Plain concatenation, so endpoint must carry any separator that baseUrl lacks.
     */
    private String getUrl() {
        return baseUrl + endpoint;
    }
}
