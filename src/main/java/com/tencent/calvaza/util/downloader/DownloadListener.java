package com.tencent.calvaza.util.downloader;

/**
 * Receives the events that DownloadConvertListener converts from downloader callbacks.
 */
public interface DownloadListener extends com.tencent.calvaza.downloader.DownloadListener {
    void onAbort(long id, String url);

    void onFail(long id, String url, String errmsg);

    void onProgress(long id, String url, int percent);

    void onStart(long id, String url);

    void onSuccess(long id, String url, String path);

    /**
     * The downloader reports progress with the speed too (bytes per second); this listener's form
     * has no speed, so it is dropped here.
     */
    @Override
    default void onProgress(long id, String url, int percent, long speed) {
        onProgress(id, url, percent);
    }
}
