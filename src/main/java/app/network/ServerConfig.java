package app.network;

import app.util.AppContext;

import ir.sybevio.root.R;

/**
 * Addresses of the store server, all under the server_url setting (res/values/strings_server.xml):
 * the API calls (apiBaseUrl + endpoint), the user's web pages (purchase and web link: getWebUrl()
 * + user + "/" + token) and the products' files and images (getBaseUrl() + pid + "/...").
 */
public class ServerConfig {
    private static final String serverUrl = AppContext.getContext().getString(R.string.server_url);

    public static String apiBaseUrl = serverUrl + "api/";

    public static String getWebUrl() {
        return serverUrl + "web/";
    }

    public static String getBaseUrl() {
        return serverUrl + "files/";
    }
}
