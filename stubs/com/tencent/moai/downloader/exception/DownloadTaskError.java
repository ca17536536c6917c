// Stand-in for the maker's downloader library DownloadTaskError (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.exception;

/** Why a task failed: an HTTP status or one of the codes below, and a message. */
public class DownloadTaskError extends Exception {
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_HTTP_STATUS = 3;
    public static final int ERROR_RENAME = 4;

    private final int code;

    public DownloadTaskError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DownloadTaskError{code=" + code + ", message=" + getMessage() + "}";
    }
}
