/*
 * Builds a dialog whose content is a web page and shows it only after that page has finished
 * loading or has failed. createWebView starts loading the address from createURL as soon as the
 * view is built in onCreateContent, and its WebViewClient callbacks record the outcome in mIsLoad
 * and mIsFailed. show(int) creates the dialog and stores mPostRunnable. That runnable runs at once
 * if loading has already ended, or otherwise the first load-end callback runs and clears it. On
 * success the listener hears onSuccess and the dialog appears; on failure it hears onFail and the
 * web view is destroyed, so the dialog is never shown.
 */
package com.tencent.calvaza.exchange.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.common.base.Strings;
import com.qmuiteam.qmui.d.f;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.ui.webview.WRJsApi;
import com.tencent.calvaza.ui.webview.WRWebChromeClient;
import com.tencent.calvaza.ui.webview.WRWebView;
import com.tencent.calvaza.ui.webview.WRWebViewClient;
import com.tencent.calvaza.util.WRLog;
import com.tencent.calvaza.util.jsapi.JSApiHandler;

public abstract class WebViewDialogBuilder extends QMUIDialogBuilder<WebViewDialogBuilder> {
    private static final String TAG = "WebViewDialogBuilder";
    /**
     * Called unguarded from mPostRunnable, so it must be set before show(int) and before the page
     * can finish loading.
     */
    ActionListener mActionListener;
    /**
     * True once the latest load-end callback reported an error; onPageFinished resets it to false.
     */
    boolean mIsFailed = false;
    /**
     * Set once any load-end callback has fired, so show(int) knows whether to run its runnable
     * immediately.
     */
    boolean mIsLoad = false;
    private WRWebView mWebView;
    /**
     * Pending action from show(int); whichever runs it first sets it to null, so it fires at most
     * once.
     */
    Runnable mPostRunnable = null;

    public interface ActionListener {
        void onFail();

        void onSuccess();
    }

    /**
     * Called once per createWebView, before loading; onReceivedHttpError also compares request
     * URLs against this value.
     */
    protected abstract String createURL();

    public WebViewDialogBuilder(Context context) {
        super(context);
    }

    /**
     * Creates the view, installs the JS API, starts loading, and wires the callbacks that end the
     * wait started by show(int).
     */
    protected WRWebView createWebView(Context context) {
        this.mWebView = new WRWebView(context);
        final WebSettings settings = this.mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 100 percent keeps page text at the page's own size whatever the system font scale is.
        settings.setTextZoom(100);
        WRJsApi api = new WRJsApi(this.mWebView, SchemeHandler.defaultHandler(context));
        JSApiHandler.installJsApi(this.mWebView, api.getClass());
        final String url = createURL();
        this.mWebView.loadUrl(url);
        this.mWebView.setWebViewClient(new WRWebViewClient(SchemeHandler.defaultHandler(context), api) {
            @Override
            public void onPageFinished(WebView view, String url2) {
                super.onPageFinished(view, url2);
                WebViewDialogBuilder.this.mIsLoad = true;
                WebViewDialogBuilder.this.mIsFailed = false;
                // Running and then nulling means a later callback, such as onPageFinished after an
                // error, finds nothing left to run.
                if (WebViewDialogBuilder.this.mPostRunnable != null) {
                    WebViewDialogBuilder.this.mPostRunnable.run();
                    WebViewDialogBuilder.this.mPostRunnable = null;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                WRLog.log(6, WebViewDialogBuilder.TAG, "onReceivedError: errCode=" + errorCode + ", desc=" + description + ", url=" + failingUrl);
                WebViewDialogBuilder.this.mIsLoad = true;
                WebViewDialogBuilder.this.mIsFailed = true;
                if (WebViewDialogBuilder.this.mPostRunnable != null) {
                    WebViewDialogBuilder.this.mPostRunnable.run();
                    WebViewDialogBuilder.this.mPostRunnable = null;
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest req, WebResourceResponse rerr) {
                super.onReceivedHttpError(view, req, rerr);
                // Without a usable page URL, or below API 21, any HTTP error is treated as a
                // failure of the whole page.
                if (Strings.isNullOrEmpty(url) || Build.VERSION.SDK_INT < 21) {
                    WRLog.log(6, WebViewDialogBuilder.TAG, "onReceivedHttpError: url=" + url);
                    WebViewDialogBuilder.this.mIsLoad = true;
                    WebViewDialogBuilder.this.mIsFailed = true;
                    if (WebViewDialogBuilder.this.mPostRunnable != null) {
                        WebViewDialogBuilder.this.mPostRunnable.run();
                        WebViewDialogBuilder.this.mPostRunnable = null;
                        return;
                    }
                    return;
                }
                String newUrl = req.getUrl().toString();
                WRLog.log(6, WebViewDialogBuilder.TAG, "onReceivedHttpError: req.url=" + newUrl + ",stateCode=" + rerr.getStatusCode());
                // Only an error on the page itself counts as a failed load
                if (newUrl.equals(url)) {
                    WebViewDialogBuilder.this.mIsLoad = true;
                    WebViewDialogBuilder.this.mIsFailed = true;
                    if (WebViewDialogBuilder.this.mPostRunnable != null) {
                        WebViewDialogBuilder.this.mPostRunnable.run();
                        WebViewDialogBuilder.this.mPostRunnable = null;
                    }
                }
            }
        });
        this.mWebView.setWebChromeClient(new WRWebChromeClient());
        this.mWebView.setBackgroundColor(androidx.core.content.a_2.o(context, R.color.transparent));
        return this.mWebView;
    }

    @Override
    protected void onCreateContent(QMUIDialog dialog, ViewGroup parent, Context context) {
        this.mWebView = createWebView(context);
        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height, so the web view grows with its
        // content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = f.t(context, 5);
        layoutParams.bottomMargin = f.t(context, 5);
        parent.addView(this.mWebView, layoutParams);
    }

    @Override
    public QMUIDialog show() {
        // Returns the created dialog, or null if the page had already failed and the runnable ran
        // during show(int).
        show(R.style.QMUI_Dialog);
        return this.mDialog;
    }

    public void show(int style) {
        this.mDialog = super.create(style);
        // Dismissing always destroys the web view, so a dismissed dialog cannot be shown again.
        this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WebViewDialogBuilder.this.clearWebView();
            }
        });
        // Shows the dialog once the page has loaded, or reports the failure
        this.mPostRunnable = new Runnable() {
            @Override
            public void run() {
                // On failure the dialog is dropped without ever being shown, so a new builder run
                // is needed to retry.
                if (WebViewDialogBuilder.this.mIsFailed) {
                    WebViewDialogBuilder.this.mActionListener.onFail();
                    WebViewDialogBuilder.this.clearWebView();
                    WebViewDialogBuilder.this.mDialog = null;
                    return;
                }
                WebViewDialogBuilder.this.mActionListener.onSuccess();
                WebViewDialogBuilder.this.mDialog.show();
            }
        };
        // The page may already have loaded during create; in that case the result is acted on
        // here, otherwise a WebViewClient callback does it later.
        if (this.mIsLoad) {
            this.mPostRunnable.run();
            this.mPostRunnable = null;
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.mActionListener = actionListener;
    }

    /**
     * Detaches the view from its parent before destroying it and then nulls the field, so a second
     * call does nothing.
     */
    final void clearWebView() {
        if (this.mWebView != null) {
            if (this.mWebView.getParent() != null) {
                ((ViewGroup) this.mWebView.getParent()).removeView(this.mWebView);
            }
            this.mWebView.destroy();
            this.mWebView = null;
        }
    }
}
