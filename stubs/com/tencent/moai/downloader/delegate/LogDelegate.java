// Stand-in for the maker's downloader library LogDelegate (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.delegate;

/** Where the downloader's log lines go (priority as android.util.Log). */
public interface LogDelegate {
    void log(int priority, String tag, String msg);
}
