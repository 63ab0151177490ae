/*
 * Moshi adapter methods around the version check: Moshi first parses the JSON into a
 * VersionResponse, then versionFromJson builds the CatalogResponse from it.
 */
package ir.sybevio.root.connection;

import app.util.StringUtils;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.ArrayList;
import java.util.Map;

/**
 * Converts between the wire form of the version check and CatalogResponse.
 */
public class GetVersionsAdapter {
    @FromJson
    CatalogResponse versionFromJson(VersionResponse result) {
        CatalogResponse r = new CatalogResponse();
        r.result = result.result;
        r.url = result.url;
        r.apps = result.apps;
        r.products = new ArrayList<>();
        if (StringUtils.hasEntries(result.products)) {
            for (Map.Entry<String, String> entry : result.products.entrySet()) {
                r.products.add(new VersionInfo(entry.getKey(), entry.getValue()));
            }
        }
        return r;
    }

    @ToJson
    VersionResponse versionToJson(CatalogResponse result) {
        VersionResponse r = new VersionResponse();
        r.result = result.result;
        return r;
    }

}
