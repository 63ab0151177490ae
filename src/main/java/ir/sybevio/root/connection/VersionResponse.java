/*
 * Fields start null when the JSON lacks them; products arrives as a key-to-string map.
 */
package ir.sybevio.root.connection;

import app.network.ApiModel;

import java.util.List;
import java.util.Map;

import com.squareup.moshi.Json;

/**
 * Raw version-check JSON. GetVersionsAdapter turns it into CatalogResponse.
 */
public class VersionResponse extends ApiModel {
    @Json(name = "result")
    public String result;
    @Json(name = "url")
    public String url;
    @Json(name = "apps")
    public List<AppItem> apps = null;
    /**
     * Each entry becomes one VersionInfo when the adapter converts it.
     */
    @Json(name = "products")
    public Map<String, String> products = null;
}
