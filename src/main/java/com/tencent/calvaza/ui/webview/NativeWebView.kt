/*
 * Adapts a platform WebView to WebViewDelegate by forwarding script evaluation and view
 * properties, and substitutes empty strings when the WebView reports no url or title.
 */
package com.tencent.calvaza.ui.webview

import android.content.Context
import android.view.ViewParent
import android.webkit.WebView

class NativeWebView(private val webView: WebView) : WebViewDelegate {

    /**
     * A non-empty message runs as page JavaScript; the throwable is ignored.
     */
    override fun handleCallError(message: String, tr: Throwable) {
        if (message.isNotEmpty()) {
            evaluateJavascript(message)
        }
    }

    override fun evaluateJavascript(js: String) {
        webView.evaluateJavascript(js, null)
    }

    override val context: Context
        get() = webView.context
    override val parent: ViewParent?
        get() = webView.parent
    override val url: String
        get() = webView.url ?: ""
    override val title: String
        get() = webView.title ?: ""
}
