/*
 * Listener whose callbacks all do nothing, for use where a DownloadListener is required but no
 * reaction is wanted.
 */
package com.tencent.calvaza.util.downloader;

public class DummyDownloadListener implements DownloadListener {
    public void onStart(long id, String url) {
    }

    public void onProgress(long id, String url, int percent) {
    }

    public void onSuccess(long id, String url, String path) {
    }

    public void onFail(long id, String url, String reason) {
    }

    public void onAbort(long id, String url) {
    }
}
