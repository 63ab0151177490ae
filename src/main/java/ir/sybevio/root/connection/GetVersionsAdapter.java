package ir.sybevio.root.connection;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Converts between the wire form of the version check and VersionInfo.
 */
public class GetVersionsAdapter {
    @o6.f_2
    VersionInfo versionFromJson(VersionResponse result) {
        VersionInfo r = new VersionInfo();
        r.result = result.result;
        r.url = result.url;
        r.apps = result.apps;
        r.products = new ArrayList<>();
        // A null or empty products map yields an empty list, never null.
        if (StringUtils.hasEntries(result.products)) {
            for (Map.Entry<String, String> entry : result.products.entrySet()) {
                r.products.add(new ProductEntry(entry.getKey(), entry.getValue()));
            }
        }
        return r;
    }

    @o6.t_2
    VersionResponse versionToJson(VersionInfo result) {
        // Only result is carried back; url, apps and products are dropped.
        VersionResponse r = new VersionResponse();
        r.result = result.result;
        return r;
    }

}
