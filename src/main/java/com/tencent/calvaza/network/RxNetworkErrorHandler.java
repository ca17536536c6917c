// RxNetworkErrorHandler, the base of the app's NetworkErrorHandler (missing from the first commit; it
// implements the Retrofit fork's error-handler contract): the error handler of RxJavaCallAdapterFactory.
// For an HttpException it reads the server's JSON error (jsonInfo), reports it (logResponseError), then either
// asks for a retry (whetherNeedToRetry -> RetryError around the HttpException) or lets the subclass shape the
// error (throwError). A transport failure that is a TLS certificate/handshake error becomes a RetryError around
// that exception (the app's SSL-error retry looks at the RetryError's direct cause); other errors pass on.
package com.tencent.calvaza.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.security.cert.CertPathValidatorException;

import javax.annotation.Nullable;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.RetryError;
import retrofit2.adapter.rxjava.RxErrorHandler;
import retrofit2.log.RetrofitLogUtils;

public abstract class RxNetworkErrorHandler implements RxErrorHandler {
    private static final String TAG = "RxNetworkErrorHandler";

    @Override
    public Throwable handlerError(String openUrl, Throwable throwable) {
        if (!(throwable instanceof HttpException)) {
            logResponseError(openUrl, throwable, null, null);
            return throwable;
        }
        HttpException httpException = (HttpException) throwable;
        Response<?> response = httpException.response();
        if (response == null) {
            logResponseError(openUrl, httpException, null, null);
            Throwable cause = httpException.getCause();
            if (cause instanceof SSLPeerUnverifiedException || cause instanceof SSLHandshakeException
                    || cause instanceof CertPathValidatorException) {
                return new RetryError(cause);
            }
            return httpException;
        }
        JSONObject errInfo = parse(httpException.getJsonInfo());
        logResponseError(openUrl, httpException, response, errInfo);
        if (errInfo == null) {
            return httpException;
        }
        if (whetherNeedToRetry(httpException, errInfo)) {
            return new RetryError(httpException);
        }
        Throwable shaped = throwError(httpException, errInfo);
        return shaped != null ? shaped : httpException;
    }

    /** Reports a failed call: response and errInfo are null for a failure without an HTTP answer. */
    public void logResponseError(String openUrl, Throwable throwable, @Nullable Response<?> response,
            @Nullable JSONObject errInfo) {
        RetrofitLogUtils.log(TAG, "response error " + openUrl
                + (response != null ? " code " + response.code() : "") + " " + throwable);
    }

    /** The error the call fails with, given the server's JSON error. */
    public Throwable throwError(HttpException throwable, JSONObject errInfo) {
        return throwable;
    }

    /** Whether the server's JSON error asks for a session refresh and a second try. */
    public boolean whetherNeedToRetry(HttpException throwable, JSONObject errInfo) {
        return false;
    }

    private static @Nullable JSONObject parse(@Nullable String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            Object parsed = JSON.parse(json);
            return parsed instanceof JSONObject ? (JSONObject) parsed : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
