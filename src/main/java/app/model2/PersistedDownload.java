/*
 * Realm-persisted record of one download: its URL, file path, sizes, priority, integer state,
 * request time, error message and linked product. A static helper turns Android DownloadManager
 * status values into the state codes stored here, and two predicates group those codes for
 * callers.
 */
package app.model2;

import android.app.DownloadManager;

import io.realm.RealmObject;

import java.util.Date;

public class PersistedDownload extends RealmObject {

    // maps a DownloadManager status to the stored state code
    public static int mapStatusCode(int status) {
        int code;
        // For example STATUS_RUNNING becomes 4, which isInProgress accepts, while STATUS_FAILED or
        // any unlisted value falls to 6, which neither predicate accepts.
        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                code = 5;
                break;
            case DownloadManager.STATUS_PENDING:
                code = 3;
                break;
            case DownloadManager.STATUS_RUNNING:
                code = 4;
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                code = 7;
                break;
            default:
                code = 6;
                break;
        }
        return code;
    }

    private String url;
    private String filePath;
    private long totalSize;
    private long downloadedSize;
    private int priority;
    /**
     * Integer state code; mapStatusCode produces 3, 4, 5, 6 or 7, and setState stores any value it
     * is given.
     */
    private int state;
    private Date requestedAt;
    private String errorMessage;
    private Product book;

    public int getPriority() {
        return priority;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public int getState() {
        return state;
    }

    public boolean isInProgress() {
        int state = getState();
        // Codes 2, 3, 4 and 5 count as in progress; mapStatusCode never produces 2, so that code
        // only arrives through setState.
        return state == 2 || state == 5 || state == 4 || state == 3;
    }

    public boolean isInProgressOrDone() {
        int state = getState();
        // The same set plus 7, the code a successful download maps to.
        return state == 2 || state == 5 || state == 4 || state == 3 || state == 7;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Product getBook() {
        return book;
    }

    public void setBook(Product book) {
        this.book = book;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setState(int state) {
        this.state = state;
    }
}
