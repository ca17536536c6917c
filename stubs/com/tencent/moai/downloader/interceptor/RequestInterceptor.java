// Stand-in for the maker's downloader library RequestInterceptor (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.interceptor;

import com.tencent.moai.downloader.network.HttpRequest;

/** Sees (and may replace) each request of a task just before it is sent. */
public interface RequestInterceptor {
    HttpRequest intercept(HttpRequest request);
}
