// Stand-in for the maker's downloader library HttpRequest (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.network;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * One GET of a download: its url and headers (Range when resuming), its status, and the
 * callbacks through which a {@link com.tencent.moai.downloader.delegate.RequestDelegate} reports
 * what arrives; they go to the task's {@link Callback}.
 */
public class HttpRequest {

    /** What the task does with the events of its request. */
    public interface Callback {
        void onPrepare(HttpRequest request);

        void onReceiveHeader(HttpRequest request, Map<String, List<String>> headers, int code);

        void onReceiveData(HttpRequest request, byte[] data, int length, long contentLength);

        void onSuccess(HttpRequest request, Response response);

        void onError(HttpRequest request, HttpError error, Response response);

        void onComplete(HttpRequest request, Response response, HttpError error);
    }

    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final RequestStatus requestStatus = new RequestStatus();
    private final Callback callback;
    private volatile Object tag;

    public HttpRequest(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public boolean isAborted() {
        return requestStatus.getStatus() == RequestStatus.ABORT;
    }

    /** What the delegate keeps with the request (its running call). */
    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void onPrepare() {
        callback.onPrepare(this);
    }

    public void onReceiveHeader(Map<String, List<String>> headers, int code) {
        callback.onReceiveHeader(this, headers, code);
    }

    public void onReceiveData(byte[] data, int length, long contentLength) {
        callback.onReceiveData(this, data, length, contentLength);
    }

    public void onSuccess(Response response) {
        callback.onSuccess(this, response);
    }

    public void onError(HttpError error, Response response) {
        callback.onError(this, error, response);
    }

    public void onComplete(Response response, HttpError error) {
        callback.onComplete(this, response, error);
    }
}
