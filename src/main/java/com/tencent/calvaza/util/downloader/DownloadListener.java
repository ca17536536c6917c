package com.tencent.calvaza.util.downloader;

/**
 * Receives the events that DownloadConvertListener converts from downloader callbacks.
 */
public interface DownloadListener {
    void onAbort(long id, String url);

    void onFail(long id, String url, String errmsg);

    void onProgress(long id, String url, int percent);

    void onStart(long id, String url);

    void onSuccess(long id, String url, String path);
}
