/*
 * Sends login, signup and product-query calls to an account server and turns each JSON reply into
 * a callback on the current host activity. Every request starts from buildRequestBody, goes out as
 * an EncryptedJsonRequest on the shared Volley queue, and its reply first passes through
 * handleResult for the invalid-session and message outcomes before the call-specific result is
 * read. Callbacks are resolved through getListener when they are delivered and posted with that
 * listener's runOnUiThread. The server URLs are static, so every instance shares the host set
 * first.
 */
package app.network;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.LogHelper;
import app.util.StringUtils;

import ir.sybevio.root.R;

public class AccountClient {

    /**
     * Static and shared by all instances; setHost rewrites all four together, so change them only
     * through setHost.
     */
    public static String host;
    public static String baseUrl;
    public static String appUrl;
    public static String appSecondUrl;

    /**
     * Last status recorded by this client: notifyFailed, notifyConnected, notifyInvalidSession and
     * a JSONException in buildRequestBody each overwrite it with their own code.
     */
    private String resultCode;

    /**
     * Fallback returned when there is no usable host activity; its runOnUiThread ignores the
     * runnable, so callbacks sent through it are never delivered.
     */
    private static ConnectionListener emptyListener = new ConnectionListener() {
        @Override
        public void onSignupSuccess(String address) {

        }

        @Override
        public void onLoginSuccess(String user) {

        }

        @Override
        public void onMessageReceived(String message, HashMap<String, String> args) {

        }

        @Override
        public void onAccountExists(String address) {

        }

        @Override
        public void onSignupRequested(String address) {

        }

        @Override
        public void onAccountNotFound(String address) {

        }

        @Override
        public void onJsonReceived(JSONObject results) {

        }

        @Override
        public void showNoFilesError(int msg) {

        }

        @Override
        public void showFetchError(int msg) {

        }

        @Override
        public void onRetry() {

        }

        @Override
        public void runOnUiThread(Runnable r) {

        }
    };

    private ActivityProvider activityProvider;
    private Context context;

    /**
     * The static host is set from the server_url resource only when no host exists yet, so an
     * earlier setHost call from this or any other instance wins.
     */
    public AccountClient(Context context, ActivityProvider provider) {
        this.context = context;
        this.activityProvider = provider;
        if (baseUrl == null) {
            // No host set: the server_url setting points the account calls at this machine.
            Uri server = Uri.parse(context.getString(R.string.server_url));
            // Only the scheme and the authority (host and port) are kept, so any path in the
            // setting is dropped; the scheme gets :// appended before setHost.
            setHost(server.getEncodedAuthority(), server.getScheme() + "://");
        }
    }

    /**
     * Drops this client's requests still in the queue; their listeners are not called.
     */
    public void cancel() {
        // Matches by request type, so every EncryptedJsonRequest in the shared queue is cancelled,
        // including ones queued by other AccountClient instances.
        VolleyManager.getInstance().getQueue().cancelAll(request -> request instanceof EncryptedJsonRequest);
    }

    /**
     * Looked up anew on each call, so a posted callback reaches whatever activity is hosted when
     * it runs; an exception from the provider, a null activity or one that is not a
     * ConnectionListener all yield emptyListener.
     */
    private ConnectionListener getListener() {
        AppCompatActivity activity = null;
        try {
            activity = activityProvider.getHostActivity();
        } catch (Exception e) {
            e.printStackTrace();
            return emptyListener;
        }
        if (activity != null && activity instanceof ConnectionListener) {
            return (ConnectionListener) activity;
        } else {
            return emptyListener;
        }
    }

    /**
     * Returns an empty string if reading the secure setting throws; the value is sent as
     * device_id.
     */
    private String getAndroidId() {
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Copies the JSON object under key into a string map; a missing key or a value that is not an
     * object gives an empty map, and an entry whose getString fails is skipped rather than ending
     * the copy.
     */
    private HashMap<String, String> parseStringMap(JSONObject json, String key) {
        HashMap<String, String> map = new HashMap<>();
        if (json.has(key)) {
            JSONObject smap;
            try {
                smap = json.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return map;
            }
            Iterator<String> i = smap.keys();
            while (i.hasNext()) {
                String k = i.next();
                try {
                    map.put(k, smap.getString(k));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        return map;
    }

    /**
     * The protocol must carry its separator, as the constructor passes the scheme plus ://; the
     * joined value goes through withTrailingSlash before app/ and appsecond/ are appended, and the
     * derived URLs are recomputed only here.
     */
    public static void setHost(String ip, String protocol) {
        AccountClient.host = ip;
        baseUrl = StringUtils.UrlUtils.withTrailingSlash(protocol + AccountClient.host);
        appUrl = baseUrl + "app/";
        appSecondUrl = baseUrl + "appsecond/";
    }


    public static String getProductsUrl() {
        return baseUrl + "products/";
    }

    public static String getLoginUrl() {
        return baseUrl + "login/app/";
    }


    /**
     * Relative to appUrl, so setHost or the constructor must have run first; login, for example,
     * gives appUrl followed by login.
     */
    public String buildUrl(String type) {
        return appUrl + type;
    }

    /**
     * Returns true when the reply was fully handled here and the caller must stop: result invalid
     * triggers onRetry, and result message delivers the message with its arguments, then also
     * reports failure if args type is error, or onRetry if it is invalid. Any other result, or
     * none, returns false so the caller checks its own outcomes.
     */
    private boolean handleResult(JSONObject json) {
        String resultString = optString(json, "result", null);
        if (resultString != null) {
            if ("invalid".equals(resultString)) {
                notifyInvalidSession();
                return true;
            }

            if ("message".equals(resultString)) {
                final String message = optString(json, "message", "");
                HashMap<String, String> args = parseStringMap(json, "message_args");
                LogHelper.verbose("CONNECTIVITY", "message : " + message + " " + args.toString());
                // Posted before the follow-up failure or retry callback, so the listener sees the
                // message first.
                notifyMessage(message, args);

                String type = args.get("type");
                if ("error".equals(type)) {
                    notifyFailed(0);
                } else if ("invalid".equals(type)) {
                    notifyInvalidSession();
                }

                return true;
            }

        }

        return false;
    }

    /**
     * Builds the fields every request shares: platform, device id and application id, plus the
     * stored username and session id only when they are non-empty. The application id stays 0 when
     * the registry has no Seeder or reading it throws.
     */
    private JSONObject buildRequestBody() {
        JSONObject json = new JSONObject();

        String androidId = getAndroidId();
        int appId = 0;

        try {
            appId = AppRegistry.getInstance().getClient().getApplicationId();
        } catch (Exception e) {
        }

        // A fresh SessionStore is read on every call, so a session saved by login is picked up by
        // the next request.
        SessionStore loginPreferences = new SessionStore();
        String user = loginPreferences.getUser();
        String session = loginPreferences.getSessionId();

        try {
            json.put("platform", "1");
            json.put("device_id", androidId);
            json.put("application_id", appId);
            if (StringUtils.isNotEmpty(user))
                json.put("username", user);
            if (StringUtils.isNotEmpty(session))
                json.put("session_id", session);
        } catch (JSONException e) {
            e.printStackTrace();
            resultCode = "20";
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return json;
    }

    /**
     * Returns false without any network call when no session id is stored, after posting onRetry;
     * true only means the request was queued, and the outcome arrives later through the listener.
     */
    public boolean queryProducts() {
        LogHelper.verbose("CONNECTIVITY", "query");

        JSONObject json = buildRequestBody();
        if (!hasSessionId(json)) {
            notifyInvalidSession();
            return false;
        }

        EncryptedJsonRequest request = new EncryptedJsonRequest(
                buildUrl("query_active"),
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.verbose("CONNECTIVITY", response.toString());


                        // A missing result, a result other than ok, ok without products, or a
                        // products value that is not an object all end in notifyFailed.
                        String result = optString(response, "result", null);
                        if (result != null) {

                            if (handleResult(response)) {
                                return;
                            }

                            if ("ok".equals(result) && response.has("products")) {
                                JSONObject products = null;
                                try {
                                    products = response.getJSONObject("products");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyFailed(0);
                                    return;
                                }
                                final JSONObject finalProducts = products;
                                getListener().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getListener().onJsonReceived(finalProducts);
                                    }
                                });
                                return;
                            }
                        }
                        notifyFailed(0);
                    }
                },
                errorCallback);
        VolleyManager.getInstance().addToQueue(request);

        return true;
    }

    /**
     * The given username replaces any stored one in the body, since put overwrites the key. On
     * result logged with a non-empty session, the user and session are saved before onLoginSuccess
     * is posted with the session string; every other reply not consumed by handleResult reports
     * failure.
     */
    public void login(final String user, final String password) {
        LogHelper.verbose("CONNECTIVITY", "attempt to login " + user);

        JSONObject json = buildRequestBody();

        try {
            json.put("username", user);
            json.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EncryptedJsonRequest request = new EncryptedJsonRequest(buildUrl("login"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.verbose("CONNECTIVITY", response.toString());


                        String result = optString(response, "result", null);
                        if (result != null) {

                            if (handleResult(response)) {
                                return;
                            }

                            if ("logged".equals(result)) {
                                final String session = optString(response, "session", null);
                                if (StringUtils.isNotEmpty(session)) {
                                    SessionStore loginPreferences = new SessionStore();
                                    loginPreferences.saveSession(user, session);

                                    getListener().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getListener().onLoginSuccess(session);
                                        }
                                    });
                                    return;
                                }
                            }

                        }
                        notifyFailed(0);
                    }
                }
                , errorCallback);
        VolleyManager.getInstance().addToQueue(request);

    }

    /**
     * An empty address returns at once with no request and no callback. The reply result picks the
     * callback: created gives onSignupSuccess, exist onAccountExists, notactive onSignupRequested
     * and wrong onAccountNotFound, each with the address; anything else not consumed by
     * handleResult ends in notifyFailed.
     */
    public void signUp(final String address) {
        if (StringUtils.isEmpty(address)) return;

        LogHelper.verbose("CONNECTIVITY", "attempt to sign " + address);

        JSONObject json = buildRequestBody();

        try {
            json.put("address", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EncryptedJsonRequest request = new EncryptedJsonRequest(buildUrl("signup"), json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        LogHelper.verbose("CONNECTIVITY", response.toString());


                        String result = optString(response, "result", null);
                        boolean fail = true;
                        if (result != null) {

                            if (handleResult(response)) {
                                return;
                            }

                            if ("created".equals(result)) {
                                getListener().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getListener().onSignupSuccess(address);
                                    }
                                });
                                fail = false;
                            } else if ("exist".equals(result)) {
                                getListener().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getListener().onAccountExists(address);
                                    }
                                });
                                fail = false;
                            } else if ("notactive".equals(result)) {
                                getListener().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getListener().onSignupRequested(address);
                                    }
                                });
                                fail = false;
                            } else if ("wrong".equals(result)) {
                                getListener().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getListener().onAccountNotFound(address);
                                    }
                                });
                                fail = false;
                            }

                            if (!fail) {
                                return;
                            }
                        }

                        if (fail) {
                            notifyFailed(0);
                        } else {
                            notifyConnected(0);
                        }
                    }
                }, errorCallback);
        VolleyManager.getInstance().addToQueue(request);

    }


    /**
     * Shared by all three requests; Volley calls it for transport failures and for a ParseError
     * from EncryptedJsonRequest, such as a reply that does not decrypt, and the listener then gets
     * showFetchError.
     */
    private Response.ErrorListener errorCallback = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("CONNECTIVITY", error.toString());
            resultCode = "100";
            notifyConnected(0);
        }
    };

    private boolean hasSessionId(JSONObject json) {
        return json != null && json.has("session_id");
    }

    /**
     * Returns defValue when the key is missing or getString throws, so callers test for null
     * instead of catching JSONException.
     */
    private String optString(JSONObject json, String key, String defValue) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return defValue;
        }
    }


    public void notifyMessage(final String message, final HashMap<String, String> args) {
        getListener().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getListener().onMessageReceived(message, args);
            }
        });
    }


    /**
     * Reports a failed reply as showNoFilesError with msg and records code 104; every call site in
     * this class passes 0.
     */
    public void notifyFailed(final int msg) {

        resultCode = "104";
        getListener().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getListener().showNoFilesError(msg);
            }
        });
    }

    /**
     * Delivers showFetchError with msg and records code 100; errorCallback reaches it on every
     * request error.
     */
    public void notifyConnected(final int msg) {
        resultCode = "100";
        getListener().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getListener().showFetchError(msg);
            }
        });
    }

    /**
     * Records code 105 and asks the listener for onRetry; reached when no session id is stored or
     * the server reports an invalid session.
     */
    public void notifyInvalidSession() {
        resultCode = "105";
        getListener().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getListener().onRetry();
            }
        });
    }
}
