// Stand-in for the maker's downloader library DownloadTaskListener (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.listener;

import com.tencent.moai.downloader.exception.DownloadTaskError;

/** The life of one download task, reported on the task's thread. */
public interface DownloadTaskListener {
    void onStart(long id, String url);

    /** The server's answer: whether it accepts ranges, bytes already held, the whole size. */
    void onReceiveHeader(long id, boolean acceptRange, long downloadSize, long totalSize);

    void onProgress(long id, String url, long downloadSize, long totalSize);

    void onSuccess(long id, String url, String path);

    void onFail(long id, String url, DownloadTaskError error);

    void onAbort(long id, String url);
}
