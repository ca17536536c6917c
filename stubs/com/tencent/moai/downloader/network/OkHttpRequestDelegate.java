// Stand-in for the maker's downloader library default request delegate (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.network;

import com.tencent.moai.downloader.delegate.RequestDelegate;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Runs a request over OkHttp, on the calling thread, streaming the body to the request. */
public class OkHttpRequestDelegate implements RequestDelegate {

    private OkHttpClient client;

    @Override
    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void start(HttpRequest request) {
        OkHttpClient c = client != null ? client : new OkHttpClient();
        request.onPrepare();
        Request.Builder rb = new Request.Builder().url(request.getUrl()).get();
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            rb.header(h.getKey(), h.getValue());
        }
        Call call = c.newCall(rb.build());
        request.setTag(call);
        request.getRequestStatus().setStatus(RequestStatus.RUNNING);
        Response response = null;
        HttpError error = null;
        try {
            response = call.execute();
            request.onReceiveHeader(response.headers().toMultimap(), response.code());
            if (!response.isSuccessful()) {
                error = new HttpError(response.code(), response.message());
                request.getRequestStatus().setStatus(RequestStatus.FAIL);
                request.onError(error, response);
                return;
            }
            ResponseBody body = response.body();
            long length = body != null ? body.contentLength() : -1;
            if (body != null) {
                InputStream in = body.byteStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (request.isAborted()) {
                        return;
                    }
                    request.onReceiveData(buf, n, length);
                }
            }
            request.getRequestStatus().setStatus(RequestStatus.SUCCESS);
            request.onSuccess(response);
        } catch (IOException e) {
            if (request.isAborted()) {
                return;
            }
            error = new HttpError(response == null ? 1 : 2, e.getMessage());
            request.getRequestStatus().setStatus(RequestStatus.FAIL);
            request.onError(error, response);
        } finally {
            if (response != null) {
                response.close();
            }
            request.onComplete(response, error);
        }
    }

    @Override
    public void abort(HttpRequest request) {
        request.getRequestStatus().setStatus(RequestStatus.ABORT);
        Object tag = request.getTag();
        if (tag instanceof Call) {
            ((Call) tag).cancel();
        }
    }
}
