/*
 * Loads article HTML into a WRWebView after splicing the app's scripts and styles in just before
 * the closing html tag, and routes WebView client and chrome callbacks to overridable hooks. init
 * must run first: it installs the WebView client that owns schemeHandler and the chrome client.
 * The load methods and the companion builders all share getCommonJs and injectJsWithContent, so
 * each page gets the same bridge setup and officialArticle.js last. removeLastImg and showImage
 * call into that injected script afterwards.
 */
package com.tencent.calvaza.officialarticle.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.google.common.base.Strings
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.weread.qr.R
import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.util.jsapi.JSApiHandler
import com.tencent.calvaza.ui.webview.WRWebChromeClient
import com.tencent.calvaza.ui.webview.WRWebView
import com.tencent.calvaza.ui.webview.WRWebViewClient
import java.util.regex.Pattern
import org.jetbrains.anko.matchParent

/**
 * Subclasses customise behaviour only through the protected hooks; each default does nothing or
 * returns false, so the plain holder changes no navigation.
 */
@StabilityInferred(parameters = 0)
open class OfficialWebViewHolder(val webView: WRWebView) {
    /**
     * Built during construction but only used once init passes it to the WebView client; being an
     * inner-class instance, it calls the subclass's onUrlLoading.
     */
    val schemeHandler: SchemeHandler = OfficialArticleSchemeHandler(webView.context)

    protected open fun overrideUrlLoading(webView: WebView, url: String): Boolean = false

    protected open fun onUrlLoading(url: String?): Boolean = false

    protected open fun onPageFinished(view: WebView, url: String) {}

    protected open fun onPageStarted(view: WebView, url: String) {}

    protected open fun onProgressChanged(view: WebView?, newProgress: Int) {}

    protected open fun onJsAlert(message: String) {}

    /**
     * Gate for both shouldOverrideUrlLoading variants: overrideUrlLoading is reached only when
     * this returns true, so with the default false every URL goes to WRWebViewClient.
     */
    protected open fun needOverrideUrlLoading(url: String?): Boolean = false

    protected open fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {}

    protected open fun onHideCustomView() {}

    /**
     * Undoes the clipToPadding = false set by init.
     */
    open fun clearAddon() {
        webView.clipToPadding = true
    }

    open fun init(api: JSApiHandler.JsApi) {
        // Layer type, padding clipping, settings and clients are all set here each time init runs.
        webView.setLayerType(View.LAYER_TYPE_NONE, null)
        with(webView) {
            clipToPadding = false
            settings.apply {
                defaultTextEncodingName = "UTF-8"
                domStorageEnabled = true
                mediaPlaybackRequiresUserGesture = false
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            // Transparent background with no scrollbars lets the host's own background show behind
            // the article.
            setBackgroundColor(Color.TRANSPARENT)
            isHorizontalScrollBarEnabled = false
            isVerticalScrollBarEnabled = false
            setWebViewClient(object : WRWebViewClient(schemeHandler, api) {
                override fun needToInterceptResource(resourceUrl: String): Boolean {
                    // Only non-empty URLs on one of the two image hosts, http or https, are handed
                    // to WRWebViewClient's interception; every other resource loads normally.
                    return !Strings.isNullOrEmpty(resourceUrl) &&
                            (resourceUrl.startsWith(IMAGE_URL_PREFIX_HTTPS) || resourceUrl.startsWith(IMAGE_URL_PREFIX))
                }

                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    this@OfficialWebViewHolder.onPageStarted(view, url)
                }

                override fun onPageFinished(view: WebView, url: String) {
                    // The about:blank check skips both WRWebViewClient's handling and the subclass
                    // hook for blank pages.
                    if (url != "about:blank") {
                        super.onPageFinished(view, url)
                        this@OfficialWebViewHolder.onPageFinished(view, url)
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return if (needOverrideUrlLoading(url) && view != null && url != null) {
                        overrideUrlLoading(view, url)
                    } else {
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    // With a null request the text checked is "null"; the later request != null
                    // test then sends the call to super instead of overrideUrlLoading.
                    return if (needOverrideUrlLoading(request?.url.toString()) && view != null && request != null) {
                        overrideUrlLoading(view, request.url.toString())
                    } else {
                        super.shouldOverrideUrlLoading(view, request)
                    }
                }
            })
            setWebChromeClient(object : WRWebChromeClient() {

                override fun onHideCustomView() {
                    this@OfficialWebViewHolder.onHideCustomView()
                }

                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    this@OfficialWebViewHolder.onProgressChanged(view, newProgress)
                }

                override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                    // Cancelling the JsResult lets the script continue without a native dialog,
                    // and returning true tells the WebView the alert was handled; a null message
                    // reaches the hook as "".
                    result?.cancel()
                    this@OfficialWebViewHolder.onJsAlert(message ?: "")
                    return true
                }

                override fun getVideoLoadingProgressView(): View? {
                    // An empty FrameLayout filling its parent, so nothing visible is drawn while a
                    // video loads.
                    val loadingView = FrameLayout(webView.context)
                    loadingView.layoutParams = ViewGroup.LayoutParams(matchParent, matchParent)
                    return loadingView
                }

                override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                    // A null view or callback is dropped, so the hook always gets non-null
                    // arguments.
                    if (view != null && callback != null) {
                        this@OfficialWebViewHolder.onShowCustomView(view, callback)
                    }
                }
            })
        }
    }

    /**
     * The article URL is the base URL, so its relative links resolve against it, while
     * MediaPlatform.js and its stylesheet come from bundled assets; the stylesheet is added by a
     * script that appends a link element to the body.
     */
    fun loadArticleWithLocalJs(url: String, content: String, fitTopBar: Boolean) {
        val mediaPlatformJsHtml = "<script type=\"text/javascript\" src=\"${LOCAL_PATH}MediaPlatform.js\"></script>\n"
        val commonJs = getCommonJs(fitTopBar)
        val js = mediaPlatformJsHtml + injectAppendCssJsStr("${LOCAL_PATH}MediaPlatform.css") + commonJs
        webView.loadDataWithBaseURL(url, injectJsWithContent(content, js), "text/html", "utf-8", null)
    }

    fun loadArticleWithNetworkJs(url: String, content: String, js: String, css: String, fitTopBar: Boolean) {
        // String.replace is literal, so "$" or "\" in js is inserted unchanged. The template holds
        // "calvaza" once.
        val mediaPlatformJsHtml = "<script type=\"text/javascript\">calvaza</script>".replace("calvaza", js)
        val mediaPlatformCssHtml = "<style type=\"text/css\">calvaza</style>".replace("calvaza", css)
        val commonJs = getCommonJs(fitTopBar)
        val injectJs = mediaPlatformJsHtml + mediaPlatformCssHtml + commonJs
        webView.loadDataWithBaseURL(url, injectJsWithContent(content, injectJs), "text/html", "utf-8", null)
    }

    fun removeLastImg() {
        // Calls a function expected from the injected officialArticle.js, so it only acts after
        // the page and that script have loaded.
        webView.exec("javascript:officialArticle.removeLastImg();")
    }

    fun showImage() {
        webView.exec("javascript:officialArticle.showImage();")
    }

    private inner class OfficialArticleSchemeHandler(context: Context) : SchemeHandler.DefaultHandler(context) {
        override fun handleScheme(scheme: String): Boolean {
            // The hook gets first refusal; if it returns true the default handler is never asked.
            return onUrlLoading(scheme) || super.handleScheme(scheme)
        }
    }

    companion object {
        val LOCAL_PATH = "file:///android_asset/official_article/"
        val MP_PATH = "file:///android_asset/mp_article/"
        /**
         * Matches only lowercase "</html>"; on a page without it the injected scripts and a new
         * "</html>" are simply appended at the end.
         */
        private val scriptPattern = Pattern.compile("(</html>)")
        /**
         * Needs this exact attribute spelling and double quotes; other forms of the policy tag are
         * left in place.
         */
        private val metaPattern = Pattern.compile("<meta http-equiv=\"Content-Security-Policy\"(.*?)>")
        private val notePattern = Pattern.compile("<!--(.*?)-->")
        private val noncePattern = Pattern.compile("window.__nonce_str =")
        private val IMAGE_URL_PREFIX = "http://mmbiz.qpic.cn/"
        private val IMAGE_URL_PREFIX_HTTPS = "https://mmbiz.qpic.cn/"

        private fun injectAppendCssJsStr(path: String): String =
                """<script type="text/javascript">
(function() {
var styleNode = document.createElement('link');
styleNode.rel = "stylesheet";
styleNode.type = "text/css";
styleNode.href = "$path";
document.getElementsByTagName('body')[0].appendChild(styleNode);
})();
</script>"""


        /**
         * Order matters: CalvaZaApi.js is loaded before the inline script that constructs
         * CalvaZaBridge, and officialArticle.js comes last after the helper functions are defined.
         * The inline script tag is closed inside the checkAllImageWidthZero append.
         */
        private fun getCommonJs(needFitTopBar: Boolean): String {
            val js = buildString {
                append("<script type=\"text/javascript\" src=\"$LOCAL_PATH../editor_assets/CalvaZaApi.js\"></script>\n")
                append("<script type=\"text/javascript\">\n")
                append("window[\"calvazaBridge\"] = new CalvaZaBridge();\n")
                if (needFitTopBar) {
                    append(fitTopBarHeight())
                }
                // Reports true when at least three img elements have an inline style width of 0px;
                // for example, two such images give false.
                append("""function checkAllImageWidthZero(){var images = document.getElementsByTagName('img');var noWidthImgCount = 0;for(var i = 0; i < images.length; i++){var img = images[i];if(img.style.width == '0px'){noWidthImgCount++;}}return noWidthImgCount >= 3;}</script>""")
                append("<script type=\"text/javascript\" src=\"${LOCAL_PATH}officialArticle.js\"></script>\n")
            }

            return js
        }

        /**
         * Returns the finished HTML instead of loading it. getArticle and getMetaInfo use
         * MPReaderModeController and ReaderArticleMainInfo, which must already exist on the page
         * when they are called, for example from js. A null or empty css falls back to the bundled
         * MediaPlatform.css via an appended link element.
         */
        fun getArticleWithJsForKB(content: String, js: String,
                                  css: String,
                                  fitTopBar: Boolean = true): String {
            val injectJs = buildString {
                append("<script type=\"text/javascript\">$js</script>")
                append("<script type=\"text/javascript\">var getArticle = function(){return MPReaderModeController.cookedText(true).outerHTML}; var getMetaInfo = function(){ReaderArticleMainInfo.displayTitle = MPReaderModeController.postTitle();return JSON.stringify(ReaderArticleMainInfo);}</script>")

                if (Strings.isNullOrEmpty(css)) {
                    append(injectAppendCssJsStr("${LOCAL_PATH}MediaPlatform.css"))
                } else {
                    append("<style type=\"text/css\">calvaza</style>".replace("calvaza", css))
                }

                append(getCommonJs(fitTopBar))

            }

            return injectJsWithContent(content, injectJs)
        }


        /**
         * Each of css, mpJs and mpReportJs is inlined when non-empty and otherwise replaced by its
         * bundled asset file. extraMpJs is added unchanged, so it must already be complete HTML
         * tags.
         */
        fun getArticleWithJsForMP(content: String, extraMpJs: String,
                                  mpJs: String,
                                  mpReportJs: String,
                                  css: String,
                                  fitTopBar: Boolean = true): String {

            val js = buildString {

                if (Strings.isNullOrEmpty(css)) {
                    append(injectAppendCssJsStr("${LOCAL_PATH}MediaPlatform.css"))
                } else {
                    append("<style type=\"text/css\">calvaza</style>".replace("calvaza", css))
                }

                if (Strings.isNullOrEmpty(mpJs)) {
                    append("<script type=\"text/javascript\" src=\"${LOCAL_PATH}MediaPlatform.js\"></script>\n")
                } else {
                    append("<script type=\"text/javascript\">$mpJs</script>")
                }
                if (Strings.isNullOrEmpty(mpReportJs)) {
                    append("<script type=\"text/javascript\" src=\"${LOCAL_PATH}reportMP.js\"></script>\n")
                } else {
                    append("<script type=\"text/javascript\">$mpReportJs</script>")
                }

                append("<script type=\"text/javascript\" src=\"${MP_PATH}mp-video.js\"></script>\n")
                append(extraMpJs)
                // Connectivity is read once while the string is built; a page built offline keeps
                // the offline stylesheet and script even if the network returns.
                if (!NetworkUtil.isNetworkConnected()) {
                    append(injectAppendCssJsStr("${MP_PATH}mpOffline.css"))
                    append("<script type=\"text/javascript\" src=\"${MP_PATH}mpOffline.js\"></script>\n")
                }

                append(getCommonJs(fitTopBar))
            }

            return injectJsWithContent(content, js)
        }


        /**
         * Removes the page's Content-Security-Policy meta tags so they cannot block the inline
         * scripts added here. Single-line HTML comments are then dropped; the pattern has no
         * DOTALL flag, so a comment spanning lines stays. The page's "window.__nonce_str ="
         * assignment becomes a local "var CalvaZaNonce =".
         */
        private fun injectJsWithContent(articleWithExtra: String, js: String): String {
            var content = metaPattern.matcher(articleWithExtra).replaceAll("")
            content = notePattern.matcher(content).replaceAll("")
            content = noncePattern.matcher(content).replaceAll("var CalvaZaNonce =")
            val matcher = scriptPattern.matcher(content)
            val sb = StringBuffer()
            if (matcher.find()) {
                matcher.appendReplacement(sb, "")
            }
            matcher.appendTail(sb)
            // For example, "<body>x</body></html>" becomes "<body>x</body>" + js + "</html>", so
            // the injected tags always come after the article body.
            return "$sb$js</html>"

        }

        /**
         * 按 topBar 的高度设置 body 的 paddingTop
         */
        private fun fitTopBarHeight(): String {
            // Dividing pixels by display density gives density-independent units, which match CSS
            // pixels in the WebView: 144 px at density 3 gives 48.0, written as "48.0px".
            var height = WRApplicationContext.sharedContext().resources.getDimensionPixelSize(R.dimen.topbar_height)
            val topHeightInWebView = height / QMUIDisplayHelper.DENSITY
            return String.format("document.body.style.paddingTop='%1\$spx';\n", topHeightInWebView)
        }
    }

}
