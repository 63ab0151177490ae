/*
 * Holds the live state of one download: its product, link, status, flags and notification builder,
 * plus byte counters. Each counter change rebuilds a cached size string, and the counters also
 * give a percentage.
 */
package app.download;

import androidx.core.app.NotificationCompat;

import app.model2.PersistedDownload;
import app.model2.Product;
import app.util.StringUtils;

import io.realm.RealmResults;

import ir.sybevio.root.connection.DownloadLink;

public class DownloadItem {

    public RealmResults<PersistedDownload> records;

    public Product book;
    public DownloadLink connection;
    public Long lastUpdate;
    public DownloadStatus status;
    public String fileName;
    public String title;
    public boolean hashed;
    public String path;
    public boolean selected;
    public boolean queued;

    public NotificationCompat.Builder notification;
    /**
     * Null until the matching setter runs; the percentage and size text treat null as unknown.
     */
    private Long progressTotal;
    private Long progressDown;
    private String progressSize;

    public Integer getProgressPercent() {
        // Returns null while either count is unknown, when the total is below 1 (which also keeps
        // the division off zero) or when the downloaded count is negative.
        if (progressTotal == null || progressDown == null
                || progressTotal < 1 || progressDown < 0)
            return null;
        // The double keeps the fraction before the cast truncates: 1023 of 2048 bytes gives 49.
        return (int) (100 * (double) progressDown / progressTotal);
    }

    public void setDownloadedBytes(long downloaded) {
        // The text is rebuilt only on a real change; null is checked before unboxing.
        if (progressDown == null || progressDown != downloaded) {
            this.progressDown = downloaded;
            updateSizeText();
        }
    }

    public void setTotalBytes(long total) {
        if (progressTotal == null || progressTotal != total) {
            this.progressTotal = total;
            updateSizeText();
        }
    }

    private void updateSizeText() {
        // Each unknown count prints as "--", so after only setTotalBytes the text starts "--MB/".
        progressSize = (progressDown == null ? "--" : StringUtils.formatSize(progressDown)) + "MB" + "/" + (progressTotal == null ? "--" : StringUtils.formatSize(progressTotal)) + "MB";
    }

    public Long getDownloadedBytes() {
        return progressDown;
    }

    public Long getTotalBytes() {
        return progressTotal;
    }

    public String getSizeText() {
        return progressSize;
    }
}
