package com.tencent.calvaza.ui.webview

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a rich review's HTML. Pages reuse one instance from a pool: checkContent takes the HTML to
 * show (true when there is something new to show), setReviewContent loads it, clear() empties the
 * view for the next user, reInit() gets a pooled view ready again. Review links are handed to the
 * listeners: `at:<user id>` to the @-user listener, `topic:<topic>` to the topic listener.
 */
open class ReviewDetailWebView(context: Context) : WRWebView(context) {

    private var mPendingHtml: String? = null
    private var mShownHtml: String? = null
    private var mOnAtUserClick: ((Int) -> Unit)? = null
    private var mOnTopicClick: ((String) -> Unit)? = null

    private val mLinkClient = object : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleLink(url)

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            handleLink(request.url.toString())
    }

    init {
        setBackgroundColor(Color.TRANSPARENT)
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        webViewClient = mLinkClient
    }

    fun setOnAtUserClickListener(listener: ((userId: Int) -> Unit)?) {
        mOnAtUserClick = listener
    }

    fun setOnTopicClickListener(listener: ((topic: String) -> Unit)?) {
        mOnTopicClick = listener
    }

    /**
     * Takes [html] to show next. False when it is empty or already shown, so the caller skips
     * setReviewContent.
     */
    fun checkContent(html: String?): Boolean {
        if (html.isNullOrBlank() || html == mShownHtml) {
            return false
        }
        mPendingHtml = html
        return true
    }

    /** Loads the HTML that checkContent took. */
    fun setReviewContent() {
        val html = mPendingHtml ?: return
        mPendingHtml = null
        mShownHtml = html
        loadDataWithBaseURL(null, wrap(html), "text/html", "utf-8", null)
    }

    /** Empties the view and drops its listeners, before it goes back to the pool. */
    fun clear() {
        mPendingHtml = null
        mShownHtml = null
        mOnAtUserClick = null
        mOnTopicClick = null
        stopLoading()
        loadUrl("about:blank")
        setOnLongClickListener(null)
    }

    /** Readies a pooled view for a new page. */
    fun reInit() {
        webViewClient = mLinkClient
        setBackgroundColor(Color.TRANSPARENT)
        scrollTo(0, 0)
        onResume()
    }

    private fun handleLink(url: String): Boolean {
        val decoded = Uri.decode(url)
        when {
            decoded.startsWith(SCHEME_AT) -> {
                decoded.substring(SCHEME_AT.length).trim().toIntOrNull()?.let { mOnAtUserClick?.invoke(it) }
                return true
            }
            decoded.startsWith(SCHEME_TOPIC) -> {
                val topic = decoded.substring(SCHEME_TOPIC.length).trim()
                if (topic.isNotEmpty()) mOnTopicClick?.invoke(topic)
                return true
            }
        }
        // Other links are not followed inside the review.
        return true
    }

    private fun wrap(html: String): String =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">" +
            "<style>body{margin:0;padding:0;word-wrap:break-word;background:transparent;}" +
            "img{max-width:100%;height:auto;}</style></head><body>" + html + "</body></html>"

    companion object {
        private const val SCHEME_AT = "at:"
        private const val SCHEME_TOPIC = "topic:"
    }
}
