/*
 * Download items keyed by string, adding nothing to HashMap's behavior.
 */
package app.download;

import java.util.HashMap;

public class DownloadItemMap extends HashMap<String, DownloadItem> {
}
