/*
 * Callbacks that AccountClient delivers for account replies; it posts each one through the same
 * listener's runOnUiThread, so implementations decide which thread runs them.
 */
package app.network;

import java.util.HashMap;

import org.json.JSONObject;

public interface ConnectionListener {
    void onAccountNotFound(String address);

    void onSignupSuccess(String address);

    void onAccountExists(String address);

    void onSignupRequested(String address);

    void onJsonReceived(JSONObject response);

    void showNoFilesError(int msg);

    void showFetchError(int msg);

    void onRetry();

    void runOnUiThread(Runnable r);

    void onLoginSuccess(String user);

    void onMessageReceived(String message, HashMap<String, String> args);
}
