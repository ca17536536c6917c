/*
 * Keeps an in-memory cache of article content for story-feed reviews, keyed by review id, and
 * hands the state to the UI as LiveData. getInfo either reuses a cached Info or builds a new one,
 * and for some review types it starts a background download. Downloads fetch the page, rewrite the
 * HTML by review type, and on the main thread push the result into the Info, which then notifies
 * its listeners. A failed or blank load removes the entry from the cache, so the next getInfo
 * starts again. prepareInfo fills the same cache ahead of time, but only on Wi-Fi.
 */
package com.tencent.calvaza.home.storyFeed.model

import android.util.Log
import android.util.LruCache

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.book.PreloadManager
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.fragment.OfficialWebViewHolder
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.model.Resource
import com.tencent.calvaza.util.WRSchedulers

import java.util.Stack
import java.util.regex.Pattern

import moai.rx.TransformDelayShareTo

import org.jetbrains.anko.AnkoLogger

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class StoryDetailCache private constructor() : AnkoLogger {

    /**
     * Holds at most 20 Info entries keyed by reviewId, and evicts the least recently used one
     * first.
     */
    private val cache = object : LruCache<String, Info>(20) {}

    @Volatile
    private var mpTemplate: String? = null
    @Volatile
    private var mpUpdateTime = 0L

    companion object {

        const val MP_PAY_FAKE_URL_PREFIX = "http://reader.example/chapterread/"

        /**
         * Group 1 is the tag name, group 2 the attribute text and group 3 an optional trailing
         * slash that marks a self-closing tag.
         */
        val ropenTag = Pattern.compile("<([-A-Za-z0-9_]+)\\s*([^>]*?)(/?)>")
        val rendTag = Pattern.compile("</([^>]+)>")
        /**
         * Tags that never have an end tag, so the nesting walk in getJsArticleContent does not
         * push them.
         */
        val voidTag = arrayOf("area", "base", "br", "col", "command", "embed", "frame", "hr", "img", "input", "link",
                "meta", "param", "source", "track", "wbr")
        /**
         * Elements whose body is raw text, which getJsArticleContent skips without parsing nested
         * tags.
         */
        var plainTag = arrayOf("script", "style", "textarea", "noscript", "option", "template")
        var rScriptWithImageContent = Pattern.compile("<script[^>]*?>(((?<!</script>).)*?img-content.*?)</script>", Pattern.DOTALL)

        val instance: StoryDetailCache by lazy { StoryDetailCache() }
    }

    public fun clear(ids: ArrayList<String>) {
        for (it in ids) {
            cache.remove(it)
        }
    }

    /**
     * Returns null until a template is present. Otherwise every "#calvaza_template#" in the
     * template is replaced by text.
     */
    public fun populate(text: String): String? {
        mpTemplate?.let { template ->
            return template.replace("#calvaza_template#", text)
        }
        return null
    }

    /**
     * Warms the cache only on Wi-Fi, and only when the review has no entry yet, so calling it
     * again for the same review does nothing.
     */
    public fun prepareInfo(review: ReviewWithExtra) {
        val mContext = WRApplicationContext.sharedInstance()
        if (!Networks.isWifiConnected(mContext)) {
            return
        }

        if (cache.get(review.reviewId) == null) {
            if (review.type == 16) {
                // This is a plain let, not ?.let, so a null url still reaches the block, where
                // isNullOrBlank makes prepareInfo return.
                review.mpInfo?.url.let {
                    if (it.isNullOrBlank()) {
                        return
                    }
                    val info = Info(review.reviewId, review.type, it)
                    // The Info is cached while still loading, so a later getInfo finds it and
                    // waits for the same load through a listener instead of starting another one.
                    cache.put(review.reviewId, info)
                    loadMpContent(info, it, review)
                }
            } else if (review.type == 21) {
                // Type 21 only triggers a chapter preload. Nothing is added to this cache.
                PreloadManager.preloadStoryBook(review.book, review.chapterUid.toInt()).subscribe()
            }
        }
    }

    /**
     * Returns the LiveData plus a function that detaches the listener attached here. That function
     * is null when no listener was added. Callers should call it when done, because listeners stay
     * on a cached Info until it is evicted. Example: with forceRefresh true and a cached entry,
     * the entry is dropped, and a type-16 review with a non-blank url while online gets a new
     * loading Info that is cached and downloaded again.
     */
    public fun getInfo(review: ReviewWithExtra, forceRefresh: Boolean): Pair<LiveData<Info>, (() -> Unit)?> {
        val liveData = MutableLiveData<Info>()
        var info = cache.get(review.reviewId)
        var removeListener: (() -> Unit)? = null
        if (forceRefresh && info != null) {
            cache.remove(review.reviewId)
            info = null
        }
        // canResuse rejects only STATUS_NEED_PAY. A failed load has already been removed from the
        // cache, so a reused entry is either still loading or finished.
        if (info != null && info.canResuse()) {
            // A finished entry is emitted at once. One still loading gets a listener, so the value
            // arrives when the load completes.
            if (info.status != Info.STATUS_LOADING) {
                liveData.value = info
            } else {
                removeListener = info.addListener {
                    liveData.value = it
                }
            }
        } else {
            when (review.type) {
                16 -> review.mpInfo?.let {
                    when {
                        // Sold-out, offline and missing-data results are built with their final
                        // status and emitted, but never cached, so each call re-evaluates them.
                        it.isSoldOut -> {
                            Info(review.reviewId, review.type, it.url ?: "").apply {
                                setStatusDirectly(Info.STATUS_SOLDOUT)
                                liveData.value = this
                            }
                        }
                        // return@let yields Unit, which is not null, so the elvis fallback does
                        // not run. The LiveData keeps no value and no load starts.
                        it.inner || it.payType == 1 -> return@let
                        else -> {
                            review.mpInfo?.url.let { mpUrl ->
                                if (mpUrl.isNullOrBlank() || !Networks.isNetworkConnected(WRApplicationContext.sharedInstance())) {
                                    Info(review.reviewId, review.type, "").apply {
                                        setStatusDirectly(Info.STATUS_ERROR)
                                        liveData.value = this
                                    }
                                } else {
                                    val newInfo = Info(review.reviewId, review.type, mpUrl)
                                    // The listener is attached before the load begins, so the
                                    // completion callback cannot be missed.
                                    removeListener = newInfo.addListener {
                                        liveData.value = it
                                    }
                                    cache.put(review.reviewId, newInfo)
                                    loadMpContent(newInfo, mpUrl, review)
                                }
                            }
                        }
                    }
                } ?: Info(review.reviewId, review.type, "").apply {
                    setStatusDirectly(Info.STATUS_ERROR)
                    liveData.value = this
                }
                27 -> {
                    review.docInfo?.let { docInfo ->
                        if (Networks.isNetworkConnected(WRApplicationContext.sharedInstance())) {
                            val url = docInfo.docUrl
                            // A blank url is still accepted when the content can come from the
                            // API.
                            if (!docInfo.canGetContent && url.isBlank()) {
                                Info(review.reviewId, review.type, "").apply {
                                    setStatusDirectly(Info.STATUS_ERROR)
                                    liveData.value = this
                                }
                            } else {
                                val newInfo = Info(review.reviewId, review.type, url)
                                removeListener = newInfo.addListener {
                                    liveData.value = it
                                }
                                cache.put(review.reviewId, newInfo)
                                loadExternalDocContent(newInfo, url, review)
                            }
                        } else {
                            Info(review.reviewId, review.type, "").apply {
                                setStatusDirectly(Info.STATUS_ERROR)
                                liveData.value = this
                            }
                        }
                    } ?: Info(review.reviewId, review.type, "").apply {
                        setStatusDirectly(Info.STATUS_ERROR)
                        liveData.value = this
                    }
                }
                else ->{
                    // Other types get an uncached Info with status 0 (STATUS_LOADING) and empty
                    // text, and no load is started.
                    liveData.value = Info(review.reviewId, review.type, "")
                }
            }
        }

        return liveData to removeListener
    }

    private fun loadMpContent(info: Info, url: String, review: ReviewWithExtra) {
        // The body is treated as a paywalled page when the "js_content" id marker is missing. The
        // rewritten HTML is still delivered, but with STATUS_PAGE_ERROR.
        Networks.requestUrl(url).map {
            val start: Int = it.indexOf("id=\"js_content\"", 0)
            val needPay = start < 0 || start >= it.length

            needPay to modifyHtml(it, review)
        }.compose(TransformDelayShareTo<Pair<Boolean, String>>("storyMpContent$url"))
                .subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Blank rewritten HTML counts as a failure. Removing the entry lets the next
                    // getInfo retry.
                    if (it.second.isBlank()) {
                        info.notifyError()
                        cache.remove(info.reviewId)
                    } else {
                        info.notifyFinished(it.second, if (it.first) Info.STATUS_PAGE_ERROR else Info.STATUS_SUCCESS)
                    }
                }, {
                    info.notifyError()
                    cache.remove(info.reviewId)
                })
    }

    private fun loadExternalDocContent(info: Info, url: String, review: ReviewWithExtra){
        var mayDegrade = false
        // A null docInfo gives null here and takes the direct-fetch branch.
        val obs = review.docInfo?.canGetContent.let {
            if (it == true) {
                val service = WRKotlinService.of(StoryFeedService::class.java)
                // Content from the API is used as is. When it is blank, the page at info.url is
                // fetched and rewritten instead, and mayDegrade marks the result as
                // STATUS_SUCCESS_DOWNGRADE.
                service.APIGetDocContent(review.reviewId, url).flatMap {
                    if (it.redirectUrl.isNotBlank()) {
                        // A redirect replaces info.url before the fallback fetch reads it, so the
                        // fallback downloads the redirected address.
                        info.url = it.redirectUrl
                    }
                    if (it.content.isBlank()) {
                        mayDegrade = true
                        Networks.requestUrl(info.url).map {
                            false to modifyHtml(it, review)
                        }
                    } else {
                        Observable.just(false to it.content)
                    }
                }.compose(TransformDelayShareTo<Pair<Boolean, String>>("storyMpContent" + review.reviewId))
            } else {
                Networks.requestUrl(url).map {
                    false to modifyHtml(it, review)
                }.compose(TransformDelayShareTo<Pair<Boolean, String>>("storyMpContent$url"))
            }
        }

        obs.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Same failure rule as loadMpContent: blank content or an error drops the entry
                // from the cache.
                if (it.second.isBlank()) {
                    info.notifyError()
                    cache.remove(info.reviewId)
                } else {
                    if (it.first) {
                        info.notifyFinished(it.second, Info.STATUS_PAGE_ERROR)
                    } else {
                        if (mayDegrade) {
                            info.notifyFinished(it.second, Info.STATUS_SUCCESS_DOWNGRADE)
                        } else {
                            info.notifyFinished(it.second, Info.STATUS_SUCCESS)
                        }
                    }
                }
            }, {
                info.notifyError()
                cache.remove(info.reviewId)
            })

    }

    /**
     * Type 18 and type 16 pages are wrapped with their own scripts and the shared stylesheet.
     * Every other type, including 27, gets the response back unchanged.
     */
    private fun modifyHtml(responseString: String, review: ReviewWithExtra): String {
        val css = Resource.instance.getResource("https://cdn.example/cover/script/MediaPlatform.css")
        return if (review.type == 18) {
            OfficialWebViewHolder.getArticleWithJsForKB(
                    responseString,
                    Resource.instance.getResource("https://cdn.example/cover/script/reader-finder.js"),
                    css,
                    false
            )
        } else if (review.type == 16) {
            OfficialWebViewHolder.getArticleWithJsForMP(
                    responseString,
                    "",
                    Resource.instance.getResource("https://cdn.example/cover/script/MediaPlatform.js"),
                    Resource.instance.getResource("https://cdn.example/cover/script/report_mp.js"),
                    css,
                    false
            )
        } else {
            responseString
        }
    }

    // Finds the content range of the element whose open tag starts at index
    private fun getJsArticleContent(html: String, index: Int): Pair<Int, Int> {
        // Scanning begins just past the '>' of the open tag at index. The stack starts with "div",
        // so that element is assumed to be a div.
        val start = html.indexOf(">", index) + 1
        val stack = Stack<String>()
        stack.push("div")
        val openTagMatcher = ropenTag.matcher(html)
        val endTagMatcher = rendTag.matcher(html)
        var indexOf = start
        loop@ do {
            val findNextOpen = openTagMatcher.find(indexOf)
            val findNextEnd = endTagMatcher.find(indexOf)
            val openTagName = openTagMatcher.group(1).lowercase()
            val endTagName = endTagMatcher.group(1).lowercase()
            if (!findNextEnd) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    "error, no tag end matched".toString()
                }
                break
            }
            // When the next open tag starts no later than the next end tag, the open tag is
            // handled first. Otherwise the end tag is.
            if (findNextOpen && endTagMatcher.start() >= openTagMatcher.start()) {
                // Void tags and tags ending in "/>" do not nest, so they are not pushed.
                val selfClosing = voidTag.contains(openTagName) || "/" == openTagMatcher.group(3)
                indexOf = openTagMatcher.end()
                if (!selfClosing) {
                    if (plainTag.contains(openTagName)) {
                        // Skip raw text up to its end tag, ignoring end tags inside quoted strings
                        val endTag = "</$openTagName>"
                        while (true) {
                            val nextEndPos = html.indexOf(endTag, indexOf)
                            val singleQuotePos = html.indexOf("'", indexOf)
                            val doubleQuotePos = html.indexOf("\"", indexOf)
                            if (singleQuotePos < 0 && doubleQuotePos < 0) {
                                indexOf = nextEndPos + endTag.length
                                continue@loop
                            }
                            // The double quote is handled first when there is no single quote or
                            // the double quote comes before it. An end tag found before the chosen
                            // quote ends the raw text. Otherwise the scan jumps past the closing
                            // quote and searches again.
                            if (doubleQuotePos >= 0 && (indexOf > singleQuotePos || doubleQuotePos - 1 < singleQuotePos)) {
                                if (nextEndPos < doubleQuotePos) {
                                    indexOf = nextEndPos + endTag.length
                                    continue@loop
                                }
                                indexOf = html.indexOf("\"", doubleQuotePos + 1) + 1
                                continue
                            }
                            if (nextEndPos < singleQuotePos) {
                                indexOf = nextEndPos + endTag.length
                                continue@loop
                            }
                            indexOf = html.indexOf("'", singleQuotePos + 1) + 1
                        }
                    }
                    stack.push(openTagName)
                }
            } else {
                // 右标签在左前面
                if (stack.lastElement() == endTagName) {
                    stack.pop()
                } else if (Log.isLoggable(loggerTag, Log.INFO)) {
                    (endTagMatcher.group(0) + " 前缺少标签：" + endTagName).toString()
                }
                indexOf = endTagMatcher.end()
            }
        } while (stack.isNotEmpty())
        // Six is the length of "</div>", so the range stops before the closing tag. If that tag
        // ends at 40, the returned end is 34.
        return Pair(start, indexOf - 6)
    }

    open class Info(val reviewId: String, val reviewType: Int, var url: String) {

        companion object {
            const val STATUS_LOADING = 0
            const val STATUS_ERROR = 1
            const val STATUS_SOLDOUT = 2
            const val STATUS_NEED_PAY = 3
            const val STATUS_PAGE_ERROR = 4
            const val STATUS_SUCCESS = 5
            const val STATUS_SUCCESS_DOWNGRADE = 6
        }

        /**
         * Starts at 0, which is STATUS_LOADING.
         */
        var status = 0
            private set
        var text = ""
            private set
        private val listeners = arrayListOf<(Info) -> Unit>()

        /**
         * The returned closure removes this exact listener, which is what getInfo hands back to
         * its caller.
         */
        fun addListener(listener: (Info) -> Unit): () -> Unit {
            listeners.add(listener)
            return { listeners.remove(listener) }
        }

        /**
         * Sets the status without notifying listeners. It is used for Info objects that are final
         * before anyone subscribes.
         */
        fun setStatusDirectly(status: Int) {
            this.status = status
        }

        @MainThread
        fun notifyFinished(text: String, status: Int) {
            this.text = text
            this.status = status

            listeners.forEach {
                it.invoke(this)
            }
        }

        @MainThread
        fun notifyError() {
            // Only the status changes, so any earlier text stays on the object.
            status = STATUS_ERROR
            listeners.forEach {
                it.invoke(this)
            }
        }

        fun clearListener() {
            listeners.clear()
        }

        fun canResuse(): Boolean {
            return status != STATUS_NEED_PAY
        }
    }
}
