// Stand-in for QMUI's QMUIWebViewClient (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that, when asked, re-applies the safe-area insets after each page load (a new page drops
 * the CSS variables set on the old one).
 */
public class QMUIWebViewClient extends WebViewClient {
    private final boolean mNeedDispatchSafeAreaInset;
    private final boolean mShouldOverrideBefore;

    public QMUIWebViewClient(boolean needDispatchSafeAreaInset, boolean shouldOverrideBefore) {
        mNeedDispatchSafeAreaInset = needDispatchSafeAreaInset;
        mShouldOverrideBefore = shouldOverrideBefore;
    }

    public boolean isShouldOverrideBefore() { return mShouldOverrideBefore; }

    /** Turns the safe-area dispatch on for the given web view now, without waiting for a page to finish. */
    public void setNeedDispatchSafeAreaInset(QMUIWebView webView) {
        if (webView != null) {
            webView.setNeedDispatchSafeAreaInset(true);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mNeedDispatchSafeAreaInset && view instanceof QMUIWebView) {
            QMUIWebView web = (QMUIWebView) view;
            web.setNeedDispatchSafeAreaInset(true);
        }
    }
}
