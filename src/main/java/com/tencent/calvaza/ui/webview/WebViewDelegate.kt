/*
 * Gives callers the WebView context, parent, url, title, script evaluation and error reporting
 * through an interface; NativeWebView backs it with a platform WebView.
 */
package com.tencent.calvaza.ui.webview

import android.content.Context
import android.view.ViewParent

interface WebViewDelegate {
    val context: Context
    val parent: ViewParent?
    val url: String
    val title: String

    fun evaluateJavascript(js: String)
    fun handleCallError(message: String, tr: Throwable)
}
