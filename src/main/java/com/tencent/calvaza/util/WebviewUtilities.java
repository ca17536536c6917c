/*
 * Helpers for the in-app WebView: clearing and setting login cookies, checking horizontal scroll,
 * and rewriting link URLs before they load.
 */
package com.tencent.calvaza.util;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.account.model.AccountManager;
import com.tencent.calvaza.config.ChannelConfig;
import com.tencent.calvaza.ui.webview.WRWebView;

public class WebviewUtilities {
    private static final String TAG = "WebviewUtilities";
    public static final String HREF_HEADER_AD = "ad://";

    public static void clearAllCookie() {
        CookieSyncManager.createInstance(WRApplicationContext.sharedInstance());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * True at scroll offset 0 or below; a null view counts as not on the edge.
     */
    public static boolean isOnLeftEdge(WebView webView) {
        return webView != null && webView.getScrollX() <= 0;
    }

    public static String fixEpubAnchor(String url) {
        StringBuilder adHead = new StringBuilder();
        // Host and path are compared on the lowercased URL, so the redirect_uri value returned is
        // lowercased too.
        Uri uri = Uri.parse(url.toLowerCase());
        if (url.toLowerCase().startsWith(HREF_HEADER_AD)) {
            String aUrl = url.replaceFirst(HREF_HEADER_AD, "");
            if (!aUrl.contains("http://") && !aUrl.contains("https://")) {
                adHead.append("http://");
            }

            return adHead.append(aUrl).toString();

        } else if ("open.weixin.qq.com".equals(uri.getHost())
                && "/connect/oauth2/authorize".equals(uri.getPath())) {
            return uri.getQueryParameter("redirect_uri");

        }

        return url;
    }

    /**
     * Does nothing without a logged-in account; otherwise it drops session cookies, writes the
     * vid, access token and channel id cookies for url, then syncs them.
     */
    public static void setCookies(WRWebView view, String url) {
        if (!AccountManager.hasLoginAccount()) {
            return;
        }
        // createInstance must precede the CookieSyncManager.getInstance call at the end, which
        // throws if no instance exists.
        CookieSyncManager.createInstance(view.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // only log whether a cookie exists, its value holds the session key
        WRLog.log(4, TAG, "current cookie is " + (cookieManager.getCookie(url) != null ? "present" : "null"));

        cookieManager.removeSessionCookie();
        String value = "wr_vid=" + AccountManager.getInstance().getCurrentLoginAccountVid();
        cookieManager.setCookie(url, value);

        value = "wr_skey=" + AccountManager.getInstance()
                .getCurrentLoginAccount().getAccessToken();
        cookieManager.setCookie(url, value);

        value = "channelId=" + String.valueOf(ChannelConfig.getChannelId());
        cookieManager.setCookie(url, value);

        CookieSyncManager.getInstance().sync();
    }

}
