/*
 * Routes WebView loading decisions for the app's web pages. Both shouldInterceptRequest overloads
 * share one rule. While the network is connected, URLs chosen by the needToInterceptResource hook
 * are fetched with OkHttp, with login-state and request-info headers added. While offline, any URL
 * starting with http is looked up in MPOffline, and a null result from either path falls back to
 * the superclass. Link clicks go first to the JS API handler and then to the scheme handler, and
 * SSL errors are passed to WRKotlinService.
 */
package com.tencent.calvaza.ui.webview;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient;
import com.tencent.calvaza.mpoffline.MPOffline;
import com.tencent.calvaza.mpoffline.util.WebViewUtils;
import com.tencent.calvaza.network.Networks;
import com.tencent.calvaza.network.WRKotlinService;
import com.tencent.calvaza.networkutil.NetworkUtil;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.util.WRLog;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import com.tencent.calvaza.util.jsapi.JSApiHandler;

/**
 * WebViewClient
 */

public class WRWebViewClient extends QMUIWebViewClient {

    private static final String TAG = "WRWebViewClient";

    /**
     * Either field may be null, in which case shouldOverrideUrlLoading skips that handler.
     */
    private JSApiHandler.JsApi mJsApi;
    private SchemeHandler mSchemeHandler;

    public WRWebViewClient(SchemeHandler schemeHandler, JSApiHandler.JsApi jsApi) {
        this(schemeHandler, jsApi, false);
    }

    /**
     * enableReInject and shouldOverrideBefore are passed straight to QMUIWebViewClient. The
     * shorter constructors default them to false and true.
     */
    public WRWebViewClient(SchemeHandler schemeHandler, JSApiHandler.JsApi jsApi, boolean enableReInject) {
        this(schemeHandler, jsApi, enableReInject, true);
    }

    public WRWebViewClient(SchemeHandler schemeHandler, JSApiHandler.JsApi jsApi, boolean enableReInject, boolean shouldOverrideBefore) {
        super(enableReInject, shouldOverrideBefore);
        mSchemeHandler = schemeHandler;
        mJsApi = jsApi;
    }

    /**
     * Answers from the offline package cache; a null result means no cached copy.
     */
    private WebResourceResponse handleOffline(String url) {
        return MPOffline.INSTANCE.getWebResourceResponse(url);
    }

    /**
     * Hook for subclasses; returning true sends the URL through the authenticated fetch below. The
     * base class never intercepts.
     */
    protected boolean needToInterceptResource(String url) {
        return false;
    }

    /**
     * Fetches url itself and returns null on any failure so the caller falls back to the default
     * loading. The headers map is changed in place: auth and request-info headers are added before
     * the request, then it is cleared and refilled with the response headers. A repeated header
     * name keeps only its last value, since Map.put overwrites.
     */
    private WebResourceResponse handleUrlRequestWithVidAndToken(WebView view, String url, Map<String, String> headers) {
        WebResourceResponse webResourceResponse = null;
        WRKotlinService.Companion.getLOGIN_STATE_INTERCEPTOR().addLoginStateHeader(headers);
        WRKotlinService.Companion.getREQUEST_INFO_INTERCEPTOR().adRequestInfoHeader(headers);
        try {
            Request.Builder builder = new Request.Builder().url(url);
            Set<Map.Entry<String, String>> entrySet = headers.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            Response response = Networks.getHttpClient().newCall(builder.build()).execute();
            // Only a 2xx response with a body counts. A content length of -1 (unknown) still
            // passes; only 0 is rejected.
            if ((response != null) && (response.isSuccessful())
                    && (response.body() != null)
                    && (response.body().contentLength() != 0L)) {
                InputStream inputStream = response.body().byteStream();
                String contentType = response.header("content-type");
                String contentEncoding = response.header("content-encoding");
                String mimeType = contentType;
                InputStream stream = inputStream;
                // A GIF is reported as image/jpeg, with its stream passed through
                // WebViewUtils.getFirstFrameIsOfGif.
                if ("image/gif".equals(contentType)) {
                    mimeType = "image/jpeg";
                    stream = WebViewUtils.INSTANCE.getFirstFrameIsOfGif(inputStream);
                }
                webResourceResponse = new WebResourceResponse(mimeType, contentEncoding, stream);
                headers.clear();
                Headers responseHeaders = response.headers();
                for (int i = 0; i < responseHeaders.size(); i++) {
                    String name = responseHeaders.name(i);
                    String value = responseHeaders.value(i);
                    headers.put(name, value);
                }
                webResourceResponse.setResponseHeaders(headers);
            }
        } catch (Exception e) {
            WRLog.log(Log.INFO, TAG, "get img stream fail, url:" + url + ";" + e);
            e.printStackTrace();
        }
        return webResourceResponse;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        WRLog.log(Log.VERBOSE, TAG, "webview load res fail code:"+errorCode +",url:" + failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The SSL decision is left entirely to retryWebViewSSLError; super is not called.
        WRKotlinService.Companion.retryWebViewSSLError(error, handler);
    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        WebResourceResponse interceptedResponse = null;

        if (NetworkUtil.INSTANCE.isNetworkConnected()) {
            if (needToInterceptResource(url)) {
                interceptedResponse = handleUrlRequestWithVidAndToken(view, url, request.getRequestHeaders());
            }
        } else if (url.startsWith("http")) {
            interceptedResponse = handleOffline(url);
        }

        return (interceptedResponse != null) ? interceptedResponse : super.shouldInterceptRequest(view, request);
    }

    @Nullable
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse interceptedResponse = null;

        if (NetworkUtil.INSTANCE.isNetworkConnected()) {
            if (needToInterceptResource(url)) {
                interceptedResponse = handleUrlRequestWithVidAndToken(view, url, new HashMap<String, String>());
            }
        } else if (url.startsWith("http")) {
            interceptedResponse = handleOffline(url);
        }

        return (interceptedResponse != null) ? interceptedResponse : super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = false;
        // JS API
        if (mJsApi != null) {
            result = JSApiHandler.handleJSRequest(mJsApi, view, url);
        }
        // SchemeHandler
        if (!result && mSchemeHandler != null) {
            result = mSchemeHandler.handleScheme(url);
        }
        return result;
    }
}
