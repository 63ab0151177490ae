package net.jalvovia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps headers both as a map for lookup and as a list that preserves repeated names.
 */
public class NetworkResponse {

    public final int statusCode;
    public final byte[] data;

    public final Map<String, String> headers;
    public final List<Header> headerList;

    public final boolean notModified;
    public final long responseTimeMs;

    /**
     * Creates a new network response.
     * @param statusCode the HTTP status code
     * @param data 通信返回的数据体
     * @param headers Response headers
     * @param notModified True if the response was not modified
     * @param responseTimeMs 响应所使用的时间
     * @deprecated use {@link #NetworkResponse(int, byte[], boolean, long, List)}.
     */
    @Deprecated
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long responseTimeMs) {
        // The given map is stored as it is, so its own key-case rules apply. The list is built
        // from its entries.
        this(statusCode, data, headers, toHeaderList(headers), notModified, responseTimeMs);
    }

    private static List<Header> toHeaderList(Map<String, String> headers) {
        if (headers == null) {
            return null;
        } else if (headers.isEmpty()) {
            // Null stays null, and empty input becomes an immutable empty collection.
            return Collections.emptyList();
        } else {
            List<Header> result = new ArrayList<>(headers.size());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                result.add(new Header(entry.getKey(), entry.getValue()));
            }
            return result;
        }
    }

    private static Map<String, String> toHeaderMap(List<Header> headers) {
        if (headers == null) {
            return null;
        } else if (headers.isEmpty()) {
            return Collections.emptyMap();
        } else {
            // Lookups ignore case. For repeated names the last value wins, while headerList keeps
            // them all: two Set-Cookie headers leave one map entry but two list entries.
            Map<String, String> result = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Header header : headers) {
                result.put(header.getName(), header.getValue());
            }
            return result;
        }
    }

    /**
     * Creates a new network response.
     * @param statusCode the HTTP status code
     * @param data 通信返回的数据体
     * @param notModified True if the response was not modified
     * @param responseTimeMs 响应所使用的时间
     * @param headerList list of headers from the HTTP response
     */
    public NetworkResponse(int statusCode, byte[] data, boolean notModified, long responseTimeMs, List<Header> headerList) {
        this(statusCode, data, toHeaderMap(headerList), headerList, notModified, responseTimeMs);
    }

    /**
     * Creates a new network response.
     * @param data 文件或字八数据
     * @param headers Response headers
     * @deprecated use {@link #NetworkResponse(int, byte[], Map, boolean, long)}
     */
    @Deprecated
    public NetworkResponse(byte[] data, Map<String, String> headers) {
        // Defaults to status 200, notModified false and responseTimeMs 0.
        this(200, data, headers, false, 0);
    }

    private NetworkResponse(int statusCode, byte[] data, Map<String, String> headers,
                            List<Header> headerList, boolean notModified, long responseTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        if (headerList == null) {
            this.headerList = null;
        } else {
            // This is a read-only view of the given list, so later changes made to that list still
            // show through.
            this.headerList = Collections.unmodifiableList(headerList);
        }
        this.notModified = notModified;
        this.responseTimeMs = responseTimeMs;
    }
}
