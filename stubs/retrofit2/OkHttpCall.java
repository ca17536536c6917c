// Stand-in for the app's Retrofit fork (not served): the Call of a service method over OkHttp. A 2xx body is
// read into memory (unless @Streaming) and converted; a 2xx body in which the fastjson converter finds the
// server's "errcode"/"errmsg" fails as an HttpException carrying them; a non-2xx response comes back as
// Response.error with the buffered error body.
package retrofit2;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.BufferedSource;

import retrofit2.comverter.fastjson.FastjsonRetrofit2Exception;

final class OkHttpCall<T> implements Call<T> {
    private final ServiceMethod serviceMethod;
    private final Object[] args;

    private volatile boolean canceled;
    private @Nullable okhttp3.Call rawCall;
    private @Nullable Throwable creationFailure;
    private boolean executed;

    OkHttpCall(ServiceMethod serviceMethod, Object[] args) {
        this.serviceMethod = serviceMethod;
        this.args = args;
    }

    @Override
    public synchronized Request request() {
        try {
            return getRawCall().request();
        } catch (IOException e) {
            throw new RuntimeException("Unable to create request.", e);
        }
    }

    private synchronized okhttp3.Call getRawCall() throws IOException {
        if (rawCall != null) {
            return rawCall;
        }
        if (creationFailure != null) {
            if (creationFailure instanceof IOException) throw (IOException) creationFailure;
            if (creationFailure instanceof RuntimeException) throw (RuntimeException) creationFailure;
            throw (Error) creationFailure;
        }
        try {
            // A null from the call factory is not checked here, unlike Retrofit, which throws
            // "Call.Factory returned null." at this point.
            okhttp3.Call call = serviceMethod.retrofit.callFactory.newCall(serviceMethod.toRequest(args));
            if (serviceMethod.timeoutMs > 0) {
                call.timeout().timeout(serviceMethod.timeoutMs, TimeUnit.MILLISECONDS);
            }
            rawCall = call;
            return call;
        } catch (RuntimeException | Error e) {
            creationFailure = e;
            throw e;
        }
    }

    @Override
    public Response<T> execute() throws IOException {
        okhttp3.Call call;
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
            call = getRawCall();
        }
        if (canceled) {
            call.cancel();
        }
        return parseResponse(call.execute());
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        if (callback == null) throw new NullPointerException("callback == null");
        okhttp3.Call call;
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
            try {
                call = getRawCall();
            } catch (Throwable t) {
                callback.onFailure(this, t);
                return;
            }
        }
        if (canceled) {
            call.cancel();
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response rawResponse) {
                Response<T> response;
                try {
                    response = parseResponse(rawResponse);
                } catch (Throwable e) {
                    callback.onFailure(OkHttpCall.this, e);
                    return;
                }
                callback.onResponse(OkHttpCall.this, response);
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(OkHttpCall.this, e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    Response<T> parseResponse(okhttp3.Response rawResponse) throws IOException {
        ResponseBody rawBody = rawResponse.body();
        if (rawBody == null) {
            rawBody = ResponseBody.create(null, new byte[0]);
        }
        rawResponse = rawResponse.newBuilder()
                .body(new NoContentResponseBody(rawBody.contentType(), rawBody.contentLength()))
                .build();
        int code = rawResponse.code();
        if (code < 200 || code >= 300) {
            try {
                return Response.error(Utils.buffer(rawBody), rawResponse);
            } finally {
                rawBody.close();
            }
        }
        if (code == 204 || code == 205) {
            rawBody.close();
            return Response.success(null, rawResponse);
        }
        Converter<ResponseBody, T> converter = (Converter<ResponseBody, T>) serviceMethod.responseConverter;
        if (serviceMethod.streaming) {
            try {
                return Response.success(converter.convert(rawBody), rawResponse);
            } catch (FastjsonRetrofit2Exception e) {
                rawBody.close();
                throw serverError(e, rawResponse, null);
            } catch (IOException | RuntimeException e) {
                rawBody.close();
                throw e;
            }
        }
        byte[] bytes;
        try {
            bytes = rawBody.bytes();
        } finally {
            rawBody.close();
        }
        ResponseBody buffered = ResponseBody.create(rawBody.contentType(), bytes);
        try {
            return Response.success(converter.convert(buffered), rawResponse);
        } catch (FastjsonRetrofit2Exception e) {
            throw serverError(e, rawResponse, new String(bytes, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            // fastjson wraps what the converter's error processor throws inside a JSONException: a body that
            // is the server's error object ("errcode", "errmsg") still fails as that server error.
            String text = new String(bytes, StandardCharsets.UTF_8);
            JSONObject info = HttpException.parse(text);
            if (info != null && info.containsKey("errcode")) {
                HttpException error = serverError(
                        new FastjsonRetrofit2Exception(info.getString("errmsg"), info.getIntValue("errcode")),
                        rawResponse, text);
                error.addSuppressed(e);
                throw error;
            }
            throw e;
        }
    }

    private static HttpException serverError(FastjsonRetrofit2Exception e, okhttp3.Response rawResponse,
            @Nullable String text) {
        HttpException error = new HttpException(Response.success(null, rawResponse));
        error.initCause(e);
        error.setJsonInfo(text);
        error.setErrorCode(e.getErrCode());
        if (e.getErrMsg() != null) {
            error.setErrMsg(e.getErrMsg());
        }
        return error;
    }

    @Override
    public void cancel() {
        canceled = true;
        okhttp3.Call call;
        synchronized (this) {
            call = rawCall;
        }
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public boolean isCanceled() {
        if (canceled) return true;
        synchronized (this) {
            return rawCall != null && rawCall.isCanceled();
        }
    }

    @Override
    public synchronized boolean isExecuted() {
        return executed;
    }

    @SuppressWarnings("CloneDoesntCallSuperClone")
    @Override
    public OkHttpCall<T> clone() {
        return new OkHttpCall<>(serviceMethod, args);
    }

    /** Stands in the raw response for its body, which has been read (or handed on) already. */
    static final class NoContentResponseBody extends ResponseBody {
        private final @Nullable MediaType contentType;
        private final long contentLength;

        NoContentResponseBody(@Nullable MediaType contentType, long contentLength) {
            this.contentType = contentType;
            this.contentLength = contentLength;
        }

        @Override
        public MediaType contentType() {
            return contentType;
        }

        @Override
        public long contentLength() {
            return contentLength;
        }

        @Override
        public BufferedSource source() {
            throw new IllegalStateException("Cannot read raw response body of a converted body.");
        }
    }
}
