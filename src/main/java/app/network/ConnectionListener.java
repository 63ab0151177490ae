package app.network;

import java.util.HashMap;

import org.json.JSONObject;

public interface ConnectionListener {
    void onWrongCredentials(String address);

    void onAccountCreated(String address);

    void onAccountExists(String address);

    void onAccountInactive(String address);

    void onProducts(JSONObject response);

    void onError(int msg);

    void onConnected(int msg);

    void onInvalidSession();

    void runOnUiThread(Runnable r);

    void onLoggedIn(String user);

    void onMessage(String message, HashMap<String, String> args);
}
