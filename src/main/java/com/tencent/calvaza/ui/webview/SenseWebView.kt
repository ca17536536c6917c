/*
 * A transparent web view that forwards its title, full-screen custom view, page-finished and JS
 * API init events to one optional Listener. The chrome client is installed when the view is built.
 * The web view client and the JS API are only set up when initSchemeHandler is called, so that
 * call is needed before those events or the safe-inset setting take effect. clear() is the
 * teardown path: it detaches the clients and input listeners, then destroys the view.
 */
package com.tencent.calvaza.ui.webview

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.tencent.calvaza.scheme.SchemeHandler
import com.tencent.calvaza.util.jsapi.JSApiHandler

class SenseWebView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : WRWebView(context, attrs, defStyleAttr) {

    /**
     * Clients and listeners are dropped before destroy(). After this call the view must not be
     * used again.
     */
    fun clear() {
        webChromeClient = null
        webViewClient = null
        this.setOnClickListener(null)
        this.onFocusChangeListener = null
        this.setOnLongClickListener(null)
        this.setOnTouchListener(null)
        this.destroy()
    }

    private var mWebChromeClient: WRWebChromeClient

    /**
     * Passed to the web view client in place of the default handler that initSchemeHandler also
     * builds. That default handler goes only to the JS API.
     */
    private class SenseSchemeHandler(context: Context) :SchemeHandler.DefaultHandler(context) {
        /**
         * Doesn't handle any url.
         */
        override fun handleFreeUrl(url: String, webViewController: Int, from: SchemeHandler.From): Boolean {
            return false
        }
    }

    private var mWebClient: WRWebViewClient? = null
    var listener: Listener? = null

    /**
     * Must run before loading content. It creates wrJsApi, registers its class with the view, and
     * then builds a client that reports each finished page twice: first as a title update, then as
     * onPageFinished.
     */
    fun initSchemeHandler(context: Activity) {
        val schemeHandler = SchemeHandler.defaultHandler(context)
        wrJsApi = SenseJsApi(this, schemeHandler)
        JSApiHandler.installJsApi(this, (wrJsApi!!).javaClass)
        val senseSchemeHandler = SenseSchemeHandler(context)
        mWebClient = object : WRWebViewClient(senseSchemeHandler, wrJsApi!!) {

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                listener?.updateTitle(view.title)
                listener?.onPageFinished(view, url)
            }
        }
        setWebViewClient(mWebClient)
    }

    /**
     * Does nothing until initSchemeHandler has created mWebClient.
     */
    fun setNeedDispatchSafeInset() {
        mWebClient?.setNeedDispatchSafeAreaInset(this)
    }

    var wrJsApi: WRJsApi? = null

    /**
     * An inner class, so it can reach the enclosing view's current listener. The params argument
     * is ignored.
     */
    inner class SenseJsApi(webView: WebView, schemeHandler: SchemeHandler) : WRJsApi(webView, schemeHandler) {
        @Suppress("UNUSED", "UNUSED_PARAMETER")
        fun initFinish(params: String) {
            listener?.onJsApiInitFinish()
        }
    }

    /**
     * The title reaches the listener both from onReceivedTitle here and from onPageFinished in the
     * client, so updateTitle can be called more than once per page.
     */
    init {
        setLayerType(View.LAYER_TYPE_NONE, null)

        settings.setDefaultTextEncodingName("UTF-8")


        settings.mediaPlaybackRequiresUserGesture = false

        setBackgroundColor(Color.TRANSPARENT)

        isHorizontalScrollBarEnabled = false

        mWebChromeClient = object : WRWebChromeClient() {
            override fun onHideCustomView() {
                listener?.onHideCustomView()
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                listener?.updateTitle(title)
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                listener?.onShowCustomView(view, callback)
            }
        }
        webChromeClient = mWebChromeClient

    }

    interface Listener {
        fun updateTitle(title: String)
        fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback)
        fun onHideCustomView()
        fun onPageFinished(view: WebView, url: String)
        fun onJsApiInitFinish()
    }

}
