package app.network;

/**
 * What the host activity tells its current step fragment. Each step fragment answers only the
 * calls that concern it; fetch and no-files errors fall back to onRequestFailed.
 */
public interface DownloadCallback {
    default void onProgress(int progress) {
    }

    default void onFailed(int code) {
    }

    default boolean isCancelled() {
        return false;
    }

    default void showFetchError(int resId) {
        onRequestFailed(resId);
    }

    default void showNoFilesError(int resId) {
        onRequestFailed(resId);
    }

    default boolean isSelectable() {
        return false;
    }

    default void onRequestCancelled(int code) {
    }

    default void onRequestFailed(int code) {
    }

    default boolean onBackPressed() {
        return false;
    }
}
