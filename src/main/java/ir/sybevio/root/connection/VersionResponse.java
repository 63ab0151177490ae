package ir.sybevio.root.connection;

import app.network.ApiModel;

import java.util.List;
import java.util.Map;

/**
 * Raw version-check JSON. GetVersionsAdapter turns it into VersionInfo.
 */
public class VersionResponse extends ApiModel {
    @o6.g_2(name = "result")
    public String result;
    @o6.g_2(name = "url")
    public String url;
    @o6.g_2(name = "apps")
    public List<AppItem> apps = null;
    @o6.g_2(name = "products")
    public Map<String, String> products = null;
}
