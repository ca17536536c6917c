// Stand-in for the maker's downloader library HttpError (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.network;

/** A failed request: a code (an HTTP status, or 1 network / 2 I/O) and a message. */
public class HttpError {
    private final int code;
    private final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", message=" + message + "}";
    }
}
