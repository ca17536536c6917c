// Stand-in for QMUI's QMUIWebViewContainer (the maker's library, not served): written from the project's callers.
package com.qmuiteam.qmui.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.widget.QMUIWindowInsetLayout;

/** Holds one WebView (laid out by getWebViewLayoutParams) and passes it the safe-area insets when asked. */
public class QMUIWebViewContainer extends QMUIWindowInsetLayout {
    private WebView mWebView;
    private boolean mNeedDispatchSafeAreaInset = false;

    public QMUIWebViewContainer(Context context) { this(context, null); }
    public QMUIWebViewContainer(Context context, AttributeSet attrs) { super(context, attrs); }

    public void addWebView(WebView webView, boolean needDispatchSafeAreaInset) {
        mWebView = webView;
        if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
        addView(webView, getWebViewLayoutParams());
        setNeedDispatchSafeAreaInset(needDispatchSafeAreaInset);
    }

    protected FrameLayout.LayoutParams getWebViewLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public WebView getWebView() { return mWebView; }

    public void setNeedDispatchSafeAreaInset(boolean need) {
        mNeedDispatchSafeAreaInset = need;
        if (mWebView instanceof QMUIWebView) ((QMUIWebView) mWebView).setNeedDispatchSafeAreaInset(need);
        requestApplyInsets();
    }

    public boolean isNeedDispatchSafeAreaInset() { return mNeedDispatchSafeAreaInset; }
    public boolean getNeedDispatchSafeAreaInset() { return mNeedDispatchSafeAreaInset; }

    public void destroy() {
        if (mWebView != null) {
            removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }
}
