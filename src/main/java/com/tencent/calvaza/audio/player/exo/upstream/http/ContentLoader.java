/*
 * Performs the blocking HTTP GET for an audio URL with OkHttp, adding a Range header for partial
 * ranges and following redirects. Failed responses become exceptions. The current call is kept so
 * abort can cancel it from another thread. The URL is rewritten on redirect, so later loads start
 * from the final location.
 */
package com.tencent.calvaza.audio.player.exo.upstream.http;

import com.tencent.calvaza.audio.LogUtils;
import com.tencent.calvaza.audio.player.exo.upstream.RangeNotExistException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ContentLoader {
    private static final String TAG = "ContentLoader";
    private volatile String mAudioUrl;
    protected volatile int mResponseType;
    private Call mHttpCall;

    public void abort() {
        // Copies the field first, so the null check and the cancel act on the same call even if a
        // load replaces it meanwhile.
        Call call = mHttpCall;
        if (call != null) {
            mHttpCall = null;
            call.cancel();
        }
    }

    public String getAudioUrl() {
        return mAudioUrl;
    }

    public void setAudioUrl(String url) {
        mAudioUrl = url;
    }

    public int getResponseType() {
        return mResponseType;
    }

    protected Response loadResponse(Range range) throws IOException {
        LogUtils.log(4, TAG, "load url:" + mAudioUrl + ",range:" + range.toString());
        Request.Builder builder = new Request.Builder().url(mAudioUrl).get();
        if (!range.isWhole()) {
            builder.addHeader("Range", range.toHeaderString());
        }
        Request request = builder.build();
        request.headers().toString();
        mHttpCall = OkHttpHelper.INSTANCE.getInstance().newCall(request);
        Response response = mHttpCall.execute();
        LogUtils.log(4, TAG, "response code: " + response.code() + " response headers:" + response.headers().toString());
        // Stores the Location target and retries recursively with the same range, so a chain of
        // redirects is followed hop by hop.
        if (response.isRedirect()) {
            LogUtils.log(4, TAG, "audio redirect.");
            mAudioUrl = response.header("Location");
            return loadResponse(range);
        }
        if (!response.isSuccessful()) {
            // A 416 means the server cannot satisfy the range. It is reported as
            // RangeNotExistException so callers can tell it apart from other load failures.
            if (response.code() == 416) {
                throw new RangeNotExistException("Failed to load range:" + range);
            }
            throw new IOException("Failed to load audio url:" + mAudioUrl + ",msg:" + response.message());
        }
        return response;
    }
}
