/*
 * Lifecycle states of one download; five are terminal and every other counts as active.
 */
package app.download;

public enum DownloadStatus {
    CREATED,
    REQUESTING,
    REQUEST_ERROR,
    PRESTART,
    PRESTART_HASHING,
    PRESTART_HASHED,
    DOWNLOADING,
    DOWNLOAD_FINISHED,
    POSTDOWNLOAD_HASHING,
    POSTDOWNLOAD_HASHED,
    COMPLETED,
    ERROR,
    AUTH_ERROR,
    CANCELED;

    public boolean isActive() {
        return !isTerminal();
    }

    public boolean isTerminal() {
        // A new constant counts as active unless it is added here.
        return this == REQUEST_ERROR || this == ERROR || this == AUTH_ERROR || this == CANCELED || this == COMPLETED;
    }
}
