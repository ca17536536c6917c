/*
 * Bridges JavaScript in a WebView to Java methods on a JsApi object. installJsApi publishes the
 * available method names to the page. handleJSRequest is fed URLs in the bridge's own scheme: a
 * dispatch URL makes it evaluate the page's fetchQueue, and a setresult URL carries an encoded
 * JSON array of calls. Each call is invoked by reflection, and its result is posted back through
 * handleMessage. When the domain-check feature is on, pages from other hosts are refused before
 * any of this runs.
 */
package com.tencent.calvaza.util.jsapi;

import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.calvaza.feature.FeatureJsApiDomainCheck;
import com.tencent.calvaza.ui.webview.WebViewDelegate;
import com.tencent.calvaza.util.WRLog;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;

import moai.core.utilities.string.StringExtention;
import moai.feature.Features;

public class JSApiHandler {
    /**
     * Prefix of URLs whose remainder, after the prefix is stripped, is the encoded message queue
     * decoded in handleJSRequest.
     */
    public static final String URL_PRIVATE_SETRESULT = "wereadapijs://private/setresult/fetchqueue&";
    public static String VERSION = "1.0.0";
    public static String OS = "android";
    private static String TAG = JSApiHandler.class.getName();
    private static final String URL_CALVAZA_PREFIX = "wereadapijs://";
    private static final String URL_DISPATCH_MESSAGE = URL_CALVAZA_PREFIX + "dispatch_message/";
    private static final String JS_FETCH_QUEUE = "javascript:" + "window.calvazaBridge.fetchQueue()";
    private static final String JS_HANDLE_MESSAGE = "javascript:" + "window.calvazaBridge.handleMessage(%s)";
    /**
     * Caches the generated injection script per JsApi class name, so the method list is reflected
     * only once per class for the life of the process.
     */
    public static HashMap<String, String> initJsApiStrHashMap = new HashMap<String, String>();

    public interface JsApi {
    }

    /**
     * Injects window["__QMB_INFO__"] holding "apis" (a map from each method name to 1), "ver" and
     * "os". It then calls window["__QMB_INFO_CALL__"] if the page defined one, so the page learns
     * which functions it may call.
     */
    public static void installJsApi(final WebView webView, Class<? extends JsApi> classobj) {
        String jsApiKey = classobj.getName();
        String jsApiValue = initJsApiStrHashMap.get(jsApiKey);
        // A null or empty cached entry both count as a miss, so the script is rebuilt and stored
        // again.
        if (jsApiValue == null || jsApiValue.equals("")) {
            JSONObject info = new JSONObject();
            JSONObject apis = new JSONObject();
            // getDeclaredMethods lists only methods declared on this class, not inherited ones, so
            // only those are advertised.
            Method[] methods = classobj.getDeclaredMethods();
            for (Method method : methods) {
                apis.put(method.getName(), 1);
            }
            info.put("apis", apis);
            info.put("ver", VERSION);
            info.put("os", OS);
            String str = "javascript:" + String.format("window[\"__QMB_INFO__\"]=%s;", info.toJSONString()) +
                    ";window[\"__QMB_INFO_CALL__\"]&&window[\"__QMB_INFO_CALL__\"]();";
            jsApiValue = str;
            initJsApiStrHashMap.put(jsApiKey, str);
        }
        executeJavaScript(webView, jsApiValue);
    }


    /**
     * Builds, but does not run, a javascript: call to handleMessage with a JSON object as its
     * argument. A null params or callbackId becomes "" so the page always receives all three keys.
     */
    public static String handleJsCallBack(boolean successOrNot, String params, String callbackId) {
        JSONObject ret = new JSONObject();
        ret.put("successOrNot", successOrNot);
        ret.put("params", params == null ? "" : params);
        ret.put("callbackId", callbackId == null ? "" : callbackId);
        WRLog.log(Log.INFO, TAG, "jsapi callback " + ret.toJSONString());
        return String.format(JS_HANDLE_MESSAGE, ret.toJSONString());
    }

    /**
     * Does nothing for a null WebView or a null or empty script; otherwise evaluates it and
     * ignores the result.
     */
    public static void executeJavaScript(final WebView wv, String js) {
        if (wv == null || js == null || js.equals("")) {
            return;
        }
        wv.evaluateJavascript(js, null);
    }

    public static void executeJavaScript(WebViewDelegate wvd, String js) {
        if (wvd == null || js == null || js.equals("")) {
            return;
        }
        wvd.evaluateJavascript(js);
    }

    /**
     * Returns true when the URL is a bridge URL that was handled and false when it is not one or
     * the page is blocked. The url must be non-null, because it is compared with equals directly.
     */
    public static boolean handleJSRequest(final JsApi jsApi, final WebView webView, final String url) {
        // With the feature on, a page is allowed only if its URL is null, empty, about:blank, a
        // bundled asset, or has host calvaza.qq.com. A URL that cannot be parsed throws and is
        // refused too.
        if (Features.get(FeatureJsApiDomainCheck.class)) {
            String webViewUrl = webView.getUrl();
            try {
                //black domain or not
                if (webViewUrl != null && !webViewUrl.isEmpty() && !webViewUrl.equals("about:blank") && !webViewUrl.startsWith("file:///android_asset/") &&
                        (!new URL(webViewUrl).getHost().equals("calvaza.qq.com"))) {
                    WRLog.log(Log.INFO, TAG, "block illegal H5 page(" + webViewUrl + ") calls JsApi:" + url);
                    return false;
                }
            } catch (Exception e) {
                WRLog.log(Log.ERROR, TAG, "handleJSRequest: " + e.getMessage() + ", webViewUrl=" + webViewUrl + ", url=" + url);
                return false;
            }
        }
        // The dispatch URL carries no data; it only prompts this side to ask the page for its
        // queued messages.
        if (url.equals(URL_DISPATCH_MESSAGE)) {
            executeJavaScript(webView, JS_FETCH_QUEUE);
            return true;
        } else if (url.startsWith(URL_PRIVATE_SETRESULT)) {
            String cb = null;
            try {
                // replace removes every occurrence of the prefix; the rest is decoded by
                // StringExtention.decode, and its bytes become a JSON array string.
                String decodeUrl = url.replace(URL_PRIVATE_SETRESULT, "");
                byte[] decode = StringExtention.decode(decodeUrl);
                String strUrl = new String(decode);
                WRLog.longlog(TAG, "decode url " + strUrl);
                JSONArray msgs = JSON.parseArray(strUrl);
                if (msgs != null) {
                    for (int i = 0; i < msgs.size(); i++) {
                        String msgStr = msgs.getString(i);
                        JSONObject msg = JSON.parseObject(msgStr);
                        if (msg != null) {
                            String func = msg.getString("func");
                            String params = msg.getString("params");
                            cb = msg.getString("callbackId");
                            // Looks up a public method by the message's "func" name that takes
                            // exactly one String; an unknown name throws into the catch below.
                            Method m = jsApi.getClass().getMethod(func, new Class[]{String.class});
                            // An empty params string is passed to the method as null. A message
                            // with no params field makes isEmpty throw, which is reported as a
                            // failure.
                            Object obj = m.invoke(jsApi, new Object[]{params.isEmpty() ? null : params});
                            // A success callback is sent only when the method returned something
                            // and the message gave a callback id; void methods return null and so
                            // send none.
                            if (obj != null && !StringExtention.isBlank(cb)) {
                                String js = handleJsCallBack(true, obj.toString(), cb);
                                executeJavaScript(webView, js);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // cb holds the callback id of the message that failed. Messages after it in the
                // array are not processed.
                WRLog.assertLog(TAG, "handleJSRequest err", e);
                if (!StringExtention.isBlank(cb)) {
                    String js = handleJsCallBack(false, e.getMessage(), cb);
                    executeJavaScript(webView, js);
                }
            }
            // Any setresult URL counts as handled, even when decoding or invoking failed.
            return true;
        }

        return false;
    }
}
