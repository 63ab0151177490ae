package app.network;

public interface DownloadCallback {
    void onProgress(int progress);

    void onFailed(int code);

    boolean isCancelled();
}
