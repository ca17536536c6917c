/*
 * Keeps a small process-wide pool of WRWebView instances so a screen can reuse an existing web
 * view instead of building a new one. Callers take a view with acquireWebView, which tries a view
 * with the same cacheKey, then the oldest pooled one, then a new one. They hand it back with
 * recycle or recycleOrDestroy. Pooled views are held by soft references, stripped of listeners by
 * clear and rebased onto the application context, so the pool holds no caller's context.
 */
package com.tencent.calvaza

import android.annotation.SuppressLint
import android.content.Context
import android.content.MutableContextWrapper
import android.view.View

import androidx.annotation.MainThread

import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient
import com.tencent.calvaza.ui.webview.WRWebView

import java.lang.ref.SoftReference
import java.util.LinkedList

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class WRWebViewPool private constructor(): AnkoLogger {
    //WRWebView池
    private val mWebViewList: LinkedList<SoftReference<WRWebView>> = LinkedList()

    //回收到池里的WebView 将会被设置 emptyWebViewClient
    val emptyWebViewClient: QMUIWebViewClient = QMUIWebViewClient(false, true)

    companion object {
        // Upper bound on pooled views. Before appending, recycle destroys the oldest entries until
        // fewer than this remain, so the list never holds more than 3.
        const val POOL_SIZE = 3
        @JvmStatic fun getInstance() = instance
        @JvmStatic
        @get:JvmName("lazyInstance") val instance: WRWebViewPool by lazy { WRWebViewPool() }

        private var isInited = false
        // Warms the pool once per process: the first call creates a web view and recycles it at
        // once. Later calls return immediately because isInited is already set.
        @JvmStatic fun preInit(context: Context) {
            if (isInited) {
                return
            }
            isInited = true
            instance.recycle(instance.acquireWebView(context))
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun clear(webView: WRWebView) {
        // Detaches clients, listeners, action mode and callback, and restores image loading and
        // the scroll-container flag, so the next acquirer starts from a neutral view.
        with( webView ) {
            webViewClient = emptyWebViewClient
            webChromeClient = null
            setOnClickListener(null)
            onFocusChangeListener = null
            setOnLongClickListener(null)
            setOnTouchListener(null)
            customActionMode = null
            callback = null
            needDispatchSafeAreaInset = false
            settings.blockNetworkImage = false
            isScrollContainer = true
        }
    }

    /**
     * 获取WebView
     * 匹配方式:
     * 1:匹配WebView的cacheKey
     * 2:如果1没有匹配到，取池中最早回收的
     * 3:如果2没有可用的WebView，新建一个加载about:blank的WebView
     *
     * @param context 上下文
     * @param cacheKey 缓存key
     * @return 返回WebView
     */
    @MainThread
    fun acquireWebView( context: Context, cacheKey: String? = null ): WRWebView {
        var matchesWebView: WRWebView? = null
        // Walks the whole list. Cleared references are dropped, and every view whose cacheKey
        // equals the requested one is removed, so with several matches the last one is returned. A
        // null cacheKey matches views whose cacheKey is also null.
        val iterator = mWebViewList.iterator()
        while( iterator.hasNext() ) {
            val webViewReference = iterator.next()
            when(val webView = webViewReference.get()) {
                null -> iterator.remove()
                else -> if( cacheKey == webView.cacheKey ) {
                    info { "match WebView by type $cacheKey" }
                    matchesWebView = webView
                    iterator.remove()
                }
            }
        }
        if(matchesWebView == null) {
            // With no key match, this takes the head, the view recycled earliest. If its reference
            // was already cleared, this yields null and a new view is built.
            matchesWebView = mWebViewList.poll()?.get()
        }
        return if( matchesWebView == null ) {
            info { "acquire web view[new]: " }
            // Wrapped in MutableContextWrapper so that recycle accepts it and later acquirers can
            // swap its base context. about:blank gives the view an initial page.
            WRWebView(MutableContextWrapper(context)).apply { loadUrl("about:blank") }
        } else {
            (matchesWebView.context as MutableContextWrapper).baseContext = context
            matchesWebView.visibility = View.VISIBLE
            matchesWebView
        }
    }

    /**
     * WebView回收；回收是有条件的，如果条件不符合将不会被回收 返回false
     * 如果条件符合，回收重用
     * 回收条件
     * 1:当前WebView的类名必须是WRWebView
     * 2:当前WebView的Context必须是MutableContextWrapper
     *
     * @param webView 需要回收的WebView
     * @return 是否回收成功
     */
    @MainThread
    fun recycle(webView : WRWebView) : Boolean {
        //1
        if(webView.javaClass.simpleName != "WRWebView" ) {
            info { "webView is destroyed!" }
            return false
        }
        try {
            val context = webView.context
            if (context is MutableContextWrapper) {//2
                // Rebasing onto the application context keeps the idle pooled view from holding
                // the caller's activity.
                context.baseContext = context.applicationContext
                info { "enqueue webview" }
                clear(webView)
                // Example: with 3 entries, the head is removed and destroyed if it was not already
                // collected. That leaves 2, and the new view makes 3 again.
                while (mWebViewList.size >= POOL_SIZE) {//只保留3个WebView，超过3个移除最早的
                    mWebViewList.removeFirst().get()?.destroy()
                }
                mWebViewList.add(SoftReference(webView))
                return true
            } else {
                info { "webView context must instance of MutableContextWrapper" }
            }
        } catch ( e : Exception) {
            // Any failure while rebasing or clearing returns false, so recycleOrDestroy falls back
            // to destroying the view.
            e.printStackTrace()
            return false
        }
        return false
    }

    /**
     * 回收或销毁WebView
     *
     * 回收条件
     * 1:当前WebView的类名必须是WRWebView
     * 2:当前WebView的Context必须是MutableContextWrapper
     *
     * 当上述条件不满足时 会执行 WebView#destroy并彻底释放资源
     *
     * @param webView 需要回收的WebView
     */
    @MainThread
    fun recycleOrDestroy(webView: WRWebView) {
        // Views the pool rejects are still cleared before destroy, so their clients and listeners
        // are detached too.
        if (!recycle(webView)) {
            clear(webView)
            webView.destroy()
        }
    }

}
