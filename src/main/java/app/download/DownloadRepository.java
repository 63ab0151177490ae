/*
 * Contract to observe the latest download map and to find, check or remove one download by path.
 */
package app.download;

import livedata.events.LatestValue;

public interface DownloadRepository {

    LatestValue<DownloadItemMap> observeDownloads();

    DownloadItem findDownload(String path);

    boolean hasDownload(String path);

    void removeDownload(String path);
}
