/*
 * Adapts the official-article web view holder for MP articles: it blocks network images and text
 * selection menus, swaps and restores the user agent, and routes every link tap to an MpAction
 * listener instead of loading it. Links on the MP host, book search pages and the weixin scheme
 * are each passed to a different listener callback.
 */
package com.tencent.calvaza.review.mp.fragment

import android.content.Intent
import android.net.Uri

import com.tencent.calvaza.officialarticle.fragment.OfficialWebViewHolder
import com.tencent.calvaza.util.jsapi.JSApiHandler
import com.tencent.calvaza.ui.webview.WRWebView

import java.net.URLDecoder

open class MpWebViewHolder(webView: WRWebView) : OfficialWebViewHolder(webView) {
    /**
     * The setter only acts when the value changes: true installs EmptyActionMode, false clears the
     * custom action mode.
     */
    var mNeedInterceptMenu = false
        set(value) {
            if(mNeedInterceptMenu != value) {
                field = value
                if (field) {
                    webView.customActionMode = WRWebView.EmptyActionMode
                } else {
                    webView.customActionMode = null
                }
            }
        }
    var mOriginUserAgent: String? = null

    /**
     * Only the first call saves the original user agent, so repeated swaps still restore the true
     * original.
     */
    fun changeUserAgent(userAgent: String) {
        if (mOriginUserAgent == null) {
            mOriginUserAgent = webView.settings.userAgentString
        }
        webView.settings.userAgentString = userAgent
    }

    /**
     * Restores the saved user agent before the parent clean-up runs; nothing is restored if
     * changeUserAgent was never called.
     */
    override fun clearAddon() {
        mOriginUserAgent?.let {
            webView.settings.userAgentString = it
        }
        super.clearAddon()
    }

    override fun init(api: JSApiHandler.JsApi) {
        super.init(api)
        webView.customActionMode = WRWebView.EmptyActionMode
        webView.settings.blockNetworkImage = true
        webView.isScrollContainer = false
    }

    /**
     * Always returns true, so the web view itself never navigates; a null url is simply consumed.
     */
    override fun onUrlLoading(url: String?): Boolean {
        if(null == url) {
            return true
        }

        val mpUrl = url.startsWith("https://mp.weixin.qq.com") || url.startsWith("http://mp.weixin.qq.com")
        if (mpUrl) {
            // Turns HTML-escaped ampersands back into real ones, e.g. "a=1&amp;b=2" becomes
            // "a=1&b=2".
            mMpAction?.onMpUrlClick(url.replace("&amp;","&"))
        } else {
            //书籍链接跳转逻辑
            try {
                // A malformed escape makes decode throw, and the empty catch below swallows it, so
                // such a link does nothing.
                val decodeUrl = url.decode()
                if (decodeUrl.contains("calvaza.qq.com/wrpage/wechat/search/book/")) {
                    // Keeps only the leading digits after the path, e.g. ".../search/book/123abc"
                    // yields "123".
                    val matchResult = """calvaza.qq.com/wrpage/wechat/search/book/[0-9]+""".toRegex().find(decodeUrl)
                    matchResult?.value?.replace("calvaza.qq.com/wrpage/wechat/search/book/", "")?.let {
                        mMpAction?.onBookClick(it)
                    }
                } else if (decodeUrl.startsWith("weixin://")) {//唤起微信
                    val uri = Uri.parse(decodeUrl)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    mMpAction?.onIntent(intent)
                }
            } catch (ignored: Exception){
            }
        }
        return true
    }

    private fun String.decode(): String {
        return URLDecoder.decode(this, "utf-8")
    }

    /**
     * Every callback is null-safe, so link taps are silently dropped until a listener is set.
     */
    var mMpAction: MpAction? = null

    interface MpAction{
        fun onMpUrlClick(url: String)
        fun onBookClick(bookId: String)
        fun onIntent(intent: Intent)
    }
}
