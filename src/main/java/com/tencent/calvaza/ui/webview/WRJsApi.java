package com.tencent.calvaza.ui.webview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.scheme.SchemeHandler;
import com.tencent.calvaza.util.jsapi.JSApiHandler;
import com.tencent.calvaza.watcher.WXShareWatcher;

import moai.core.watcher.Watchers;

/**
 * The app's side of the page bridge: JSApiHandler calls its public one-String methods by name
 * (and lists them to the page on install). Hosts subclass it to handle more calls or to act on
 * these in their own way. With setImpWXShareWatcher(true) the page also hears how a WeChat share
 * ended, as the "wxShareEnd" callback.
 */
public class WRJsApi implements JSApiHandler.JsApi {
    /** The callback id under which share results reach the page. */
    public static final String CALLBACK_WX_SHARE_END = "wxShareEnd";

    protected final WebView mWebView;
    protected final SchemeHandler mSchemeHandler;
    /** The name the page gave its item, added to the page's action logs; empty when none. */
    public String mJsApiItemName = "";
    private WXShareWatcher mWXShareWatcher;

    public WRJsApi(WebView webView, SchemeHandler schemeHandler) {
        mWebView = webView;
        mSchemeHandler = schemeHandler;
    }

    public WebView getWebView() {
        return mWebView;
    }

    public SchemeHandler getSchemeHandler() {
        return mSchemeHandler;
    }

    /** Starts (or stops) passing WeChat share results on to the page. */
    public void setImpWXShareWatcher(boolean imp) {
        if (imp) {
            if (mWXShareWatcher == null) {
                mWXShareWatcher = new WXShareWatcher() {
                    @Override
                    public void wxShareEnd(boolean success) {
                        JSApiHandler.executeJavaScript(mWebView,
                                JSApiHandler.handleJsCallBack(success, "", CALLBACK_WX_SHARE_END));
                    }

                    @Override
                    public void jsCallShare(String content) {
                        // A share the page started itself: its result comes back via wxShareEnd.
                    }
                };
                Watchers.bind(mWXShareWatcher);
            }
        } else if (mWXShareWatcher != null) {
            Watchers.unbind(mWXShareWatcher);
            mWXShareWatcher = null;
        }
    }

    /** The page asks to close: the activity holding the web view finishes. */
    public void closeBrowser(String params) {
        Activity activity = findActivity(mWebView == null ? null : mWebView.getContext());
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * The page shows or hides the top bar's "more" button: {"show": 0} hides it, anything else
     * (no params included) shows it.
     */
    public void showBrowserMoreButton(String params) {
        if (mWebView == null) {
            return;
        }
        boolean show = true;
        if (params != null && !params.isEmpty()) {
            try {
                JSONObject json = JSON.parseObject(params);
                if (json != null && json.containsKey("show")) {
                    Object value = json.get("show");
                    show = !(Boolean.FALSE.equals(value) || "0".equals(String.valueOf(value))
                            || "false".equals(String.valueOf(value)));
                }
            } catch (Exception ignored) {
                // Not JSON: keep the default, shown.
            }
        }
        View moreButton = mWebView.getRootView().findViewById(R.id.topbar_right_more_button);
        if (moreButton != null) {
            moreButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The page says whether scrolling it should hide the bars around it. Only hosts with bars to
     * hide act on it, by overriding.
     */
    public void isNeedToScrollHideBars(String params) {
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
