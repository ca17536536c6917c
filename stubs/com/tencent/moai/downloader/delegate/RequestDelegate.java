// Stand-in for the maker's downloader library RequestDelegate (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.delegate;

import com.tencent.moai.downloader.network.HttpRequest;

import okhttp3.OkHttpClient;

/**
 * Performs a task's request: it reports to the request, in order, onPrepare, onReceiveHeader,
 * onReceiveData for each chunk, then onSuccess or onError, and last onComplete.
 */
public interface RequestDelegate {
    void setClient(OkHttpClient client);

    void start(HttpRequest request);

    void abort(HttpRequest request);
}
