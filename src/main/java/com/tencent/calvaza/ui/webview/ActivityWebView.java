/*
 * Wraps the shared web view for pages that report back to one listener. Each load clears a failure
 * flag. The client installed by reInit sets that flag on a blank page, a network error, or an HTTP
 * error that counts, and onPageFinished reports a finish only while the flag is unset. Height is
 * kept between a minimum and an optional maximum during measuring. clear drops both clients and
 * the listener, and reInit installs fresh ones.
 */
package com.tencent.calvaza.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.qmuiteam.qmui.util.e_2;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.jsapi.JSApiHandler;

import d.c.b.a.m;

import java.util.Map;

public class ActivityWebView extends WRWebView {
    private int mMinHeight;
    /**
     * Integer.MAX_VALUE means no upper bound, so the parent's height spec is passed through
     * unchanged.
     */
    private int mMaxHeight = Integer.MAX_VALUE;
    /**
     * URL of the last loadUrl call; while m.a(mUrl) is false, HTTP errors count only for requests
     * to this URL.
     */
    private String mUrl;
    private static final String TAG = "ActivityWebView";
    private OnActivityCallback mOnActivityCallback;
    /**
     * Set by any reported error and cleared by each load, so a finish that follows an error in the
     * same load does not also call onPageFinish.
     */
    private boolean mIsFail = false;

    public ActivityWebView(Context context) {
        this(context, null);
    }
    public ActivityWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinHeight = e_2.a(context, 200);
    }

    public void clear() {
        setWebViewClient(null);
        setWebChromeClient(null);
        mOnActivityCallback = null;
    }

    @Override
    protected void init() {
        super.init();
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setTextZoom(100);
        // Colour 0 is fully transparent ARGB, so whatever is behind shows through until the page
        // paints.
        setBackgroundColor(0);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        reInit();
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        // Data loads leave mUrl at the previous loadUrl value, so HTTP error matching still
        // compares against that earlier URL.
        mIsFail = false;
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void loadUrl(String url) {
        mUrl = url;
        mIsFail = false;
        super.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mUrl = url;
        mIsFail = false;
        super.loadUrl(url, additionalHttpHeaders);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a cap set, height is measured AT_MOST mMaxHeight. If the result is under
        // mMinHeight, the view is measured again EXACTLY at the minimum. Example: max 800 and min
        // 200 turn content of 150 into 200 and content of 1200 into 800. If the minimum exceeds
        // the maximum, the minimum wins.
        super.onMeasure(widthMeasureSpec, mMaxHeight != Integer.MAX_VALUE ? View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST) : heightMeasureSpec);

        if (this.getMeasuredHeight() < mMinHeight) {
            super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(mMinHeight, View.MeasureSpec.EXACTLY));
        }
    }

    /**
     * clear removes what this installs, so call it again to restore the clients. The JS API object
     * gets the default scheme handler, while the client gets ArticleSchemeHandler.
     */
    public void reInit() {
        WRJsApi wrJsApi = new JsApi(this, SchemeHandler.defaultHandler(this.getContext()));
        wrJsApi.setImpWXShareWatcher(true);
        JSApiHandler.<JsApi>installJsApi(this, JsApi.class);
        setWebViewClient(new WRWebViewClient(new ArticleSchemeHandler(getContext()), wrJsApi) {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (null != mOnActivityCallback) {
                    // A finish on about:blank is treated as a failure. The flag is set before
                    // onError, so nothing later in this load reports a finish.
                    if ("about:blank".equals(url)) {
                        WRLog.log(6, "ActivityWebView", "onPageFinished: url=" + url);
                        mIsFail = true;
                        mOnActivityCallback.onError();
                    } else if (!mIsFail) {
                        mOnActivityCallback.onPageFinish();
                    }
                }
            }

            public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
                super.onReceivedError(view, errCode, description, failingUrl);
                WRLog.log(6, "ActivityWebView", "onReceivedError: errCode=" + errCode + ", desc=" + description + ", url=" + failingUrl);
                // With no listener, the error is only logged and the flag stays unchanged.
                if (null != mOnActivityCallback) {
                    mIsFail = true;
                    mOnActivityCallback.onError();
                }
            }

            public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse res) {
                super.onReceivedHttpError(view, req, res);
                // When m.a(mUrl) is false, only a failing request whose URL equals mUrl counts,
                // and requests for other URLs are just logged. Otherwise every HTTP error is
                // reported.
                if (!m.a(mUrl)) {
                    String url = req.getUrl().toString();
                    WRLog.log(6, "ActivityWebView", "onReceivedHttpError: req.url=" + url + ",stateCode=" + res.getStatusCode());
                    if (url.equals(mUrl) && null != mOnActivityCallback) {
                        mIsFail = true;
                        mOnActivityCallback.onError();
                    }
                } else {
                    WRLog.log(6, "ActivityWebView", "onReceivedHttpError: url=" + mUrl);
                    if (null != mOnActivityCallback) {
                        mIsFail = true;
                        mOnActivityCallback.onError();
                    }
                }
            }
        });
        setWebChromeClient(new WRWebChromeClient());
    }

    /**
     * Pass Integer.MAX_VALUE to remove the cap; only a changed value triggers requestLayout.
     */
    public void setMaxHeight(int maxHeight) {
        if (mMaxHeight != maxHeight) {
            mMaxHeight = maxHeight;
            requestLayout();
        }
    }

    public void setMinHeight(int minHeight) {
        if (mMinHeight != minHeight) {
            mMinHeight = minHeight;
            requestLayout();
        }
    }

    public void setOnActivityCallback(OnActivityCallback callback) {
        mOnActivityCallback = callback;
    }

    /**
     * Listener for page outcomes and for button clicks raised through the page's JS API.
     */
    public interface OnActivityCallback {
        public void onClick(String data);

        public void onError();

        public void onPageFinish();
    }

    private class JsApi extends WRJsApi {
        public JsApi(WebView webView, SchemeHandler schemeHandler) {
            super(webView, schemeHandler);
        }

        /**
         * Forwards data unchanged to the listener and drops it when none is set.
         */
        void onButtonClick(String data) {
            if (mOnActivityCallback != null) {
                mOnActivityCallback.onClick(data);
            }
        }
    }

    private static class ArticleSchemeHandler extends SchemeHandler.DefaultHandler {
        public ArticleSchemeHandler(Context context) {
            super(context);
        }
        /**
         * Returns false for every URL and source, replacing the default handler's result for these
         * URLs.
         */
        protected boolean handleFreeUrl(String url, int from) {
            return false;
        }
    }
}
