/*
 * Loads a public-account article's HTML and reports the outcome through the inherited notifyResult
 * and notifyError callbacks. doLoad is the entry point. It rejects sold-out or blank-URL requests,
 * then uses needPayLoadObs when needPay is set and urlLoadObs otherwise. needPayLoadObs asks the
 * paid-info service first and may replace url, while urlLoadObs fetches from the network or, when
 * disconnected, from the offline cache. Both paths pass the HTML through modifyHtml, which picks
 * scripts and styles from isKBReview, mpReadMode and a feature flag. The work runs on a background
 * scheduler, and doLoad maps the Result to a status code on the main thread.
 */
package com.tencent.calvaza.module.webContent

import android.util.Log
import com.tencent.calvaza.model.customize.MPInfo
import com.tencent.calvaza.mp.FeatureAllowReadMode
import com.tencent.calvaza.mpoffline.MPOffline
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.officialarticle.fragment.OfficialWebViewHolder
import com.tencent.calvaza.review.mp.model.Resource
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import moai.feature.Features
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class MpContentRequest(reviewId: String, val mpInfo: MPInfo, url: String,
                       val needPay: Boolean, val isSoldOut: Boolean = false,
                       val isKBReview: Boolean = false, val mpReadMode: Boolean = true,
                       val title: String? = null): WebContentRequest(reviewId, url) {
    companion object {
        @JvmStatic
        fun isGreenType(content: String): Boolean {
            return content.contains("share_content_page")
        }

        @JvmStatic
        fun modifyMpContent(content: String): String {
            return OfficialWebViewHolder.getArticleWithJsForMP(content, "",
                    Resource.instance.getResource("https://calvaza-1258476243.cos.ap-shanghai.myqcloud.com/pkg/105/mpResource/MediaPlatform_2.js"),
                    Resource.instance.getResource("https://rescdn.qqmail.com/calvaza/cover/script/report_mp.js"),
                    Resource.instance.getResource("https://calvaza-1258476243.cos.ap-shanghai.myqcloud.com/pkg/105/mpResource/MediaPlatform_4.css"),
                    false)
        }

        fun appendDarkModeBgInfo(url: String): String {
            // The # is percent-encoded as %23 so it stays inside the query value instead of
            // starting a URL fragment.
            val transformColor = "#1C1C1D".replace("#","%23")
            // Picks the separator by whether a query already exists: "a" becomes
            // "a?dark_bgcolor=%231C1C1D" and "a?x=1" becomes "a?x=1&dark_bgcolor=%231C1C1D".
            if (url.indexOf("?") == -1) {
                return "$url?dark_bgcolor=$transformColor"
            }
            return "$url&dark_bgcolor=$transformColor"
        }
    }

    /**
     * paid and fee come from the paid-info service or default to false and 0; isErrorPage and
     * greenType are set only by urlLoadObs.
     */
    class Result(val paid: Boolean, val isErrorPage: Boolean, val content: String,
                 val fee: Int, val greenType: Boolean = false)

    val reviewId: String = reviewId

    /**
     * Returns the article HTML with injected resources: the KB form when isKBReview is set,
     * otherwise the public-account form with a script block built below.
     */
    private fun modifyHtml(content: String): String {
        WRLog.log(Log.INFO, "WebContentRequest", "modifyHtml isKBReview:$isKBReview")
        return if (isKBReview) {
            OfficialWebViewHolder.getArticleWithJsForKB(content,
                    Resource.instance.getResource("https://rescdn.qqmail.com/calvaza/cover/script/reader-finder.js"),
                    Resource.instance.getResource("https://calvaza-1258476243.cos.ap-shanghai.myqcloud.com/pkg/105/mpResource/MediaPlatform_4.css"),
                    false)
        } else {
            val jsFileBuilder = StringBuilder()
            if (mpReadMode) {
                val jsUrl = Resource.instance.readModeJsUrl
                val jsContent = Resource.instance.getResource(jsUrl)
                // A blank cached resource falls back to a script tag pointing at the bundled local
                // copy, so the page still gets a script.
                jsFileBuilder.append(if (jsContent.isNullOrBlank()) "<script type=\"text/javascript\" src=\"${OfficialWebViewHolder.LOCAL_PATH}sdk.min.js\"></script>\n"
                else "<script type=\"text/javascript\">$jsContent</script>\n")
            } else {
                val jsUrl = "https://calvaza-1258476243.cos.ap-shanghai.myqcloud.com/eink/mpResource/MPScroller_2.js"
                val jsContent = Resource.instance.getResource(jsUrl)
                jsFileBuilder.append(if (jsContent.isNullOrBlank()) "<script type=\"text/javascript\" src=\"${OfficialWebViewHolder.LOCAL_PATH}MPScroller.js\"></script>\n"
                else "<script type=\"text/javascript\">$jsContent</script>\n")
            }
            // feature ：安卓手机读阅读模式下关闭线索划词跳转
            if (!mpReadMode) {
                // Highlighter scripts are added only outside read mode and only when this feature
                // flag is on.
                val enableMpQuote: Boolean = Features.get(FeatureAllowReadMode::class.java)

                if (enableMpQuote) {
                    // Script tags without async run in document order, so rangy-core must precede
                    // its modules and calvaza-highlighter comes last.
                    jsFileBuilder.append("<script type=\"text/javascript\" src=\"${OfficialWebViewHolder.MP_PATH}rangy-core.js\"></script>\n")
                    jsFileBuilder.append("<script type=\"text/javascript\" src=\"${OfficialWebViewHolder.MP_PATH}rangy-classapplier.js\"></script>\n")
                    jsFileBuilder.append("<script type=\"text/javascript\" src=\"${OfficialWebViewHolder.MP_PATH}rangy-textrange.js\"></script>\n")
                    jsFileBuilder.append("<script type=\"text/javascript\" src=\"${OfficialWebViewHolder.MP_PATH}rangy-highlighter.js\"></script>\n")
                    jsFileBuilder.append("<script type=\"text/javascript\" src=\"${OfficialWebViewHolder.MP_PATH}calvaza-highlighter.js\"></script>\n")
                }
            }
            OfficialWebViewHolder.getArticleWithJsForMP(content, jsFileBuilder.toString(),
                    Resource.instance.getResource("https://calvaza-1258476243.cos.ap-shanghai.myqcloud.com/pkg/105/mpResource/MediaPlatform_2.js"),
                    Resource.instance.getResource("https://rescdn.qqmail.com/calvaza/cover/script/report_mp.js"),
                    Resource.instance.getResource("https://calvaza-1258476243.cos.ap-shanghai.myqcloud.com/pkg/105/mpResource/MediaPlatform_4.css"),
                    false)
        }
    }

    private fun needPayLoadObs(): Observable<Result> {
        // Queries paid info for this single URL; only the first returned entry is used, and a null
        // or empty result becomes an "empty result" error.
        return ServiceHolder.mpListService().getMpPaidInfo(listOf(url), true)
                .flatMap {
                    it.result?.firstOrNull()?.run {
                        if (this.url.isNotBlank()) {
                            // The service's URL replaces the request URL when it is non-blank, so
                            // the later free fetch and error messages use it.
                            this@MpContentRequest.url = this.url
                        }
                        if (isPaid) {
                            // Paid articles use the content returned by the service directly, with
                            // no page fetch.
                            Observable.just(Result(true, false, modifyHtml(this.content), this.fee))
                        } else {
                            // Unpaid articles fall back to loading the page, carrying the
                            // service's fee into the Result.
                            urlLoadObs(this@MpContentRequest.url, this.fee)
                        }
                    } ?: Observable.error(RuntimeException("empty result"))
                }
    }

    private fun urlLoadObs(url: String, fee: Int = 0): Observable<Result> {
        // When offline, the content comes from MPOffline instead; a cache miss yields an empty
        // string, which the check below marks as an error page.
        return (if (NetworkUtil.isNetworkConnected()) {
            WRLog.log(Log.INFO, "WebContentRequest", "requestUrl:$url,fee:$fee")
            Networks.requestUrl(url, false, false, true)
        } else {
            Observable.fromCallable {
                MPOffline.getContent(url).run {
                    if (!this.isNullOrEmpty()) {
                        WRLog.log(Log.INFO, "WebContentRequest", "命中缓存文章:$url,fee:$fee")
                    }
                    this ?: ""
                }
            }
        }).map {
            val notFound = it.indexOf("id=\"js_content\"")
            // A page without the js_content element is treated as an error page.
            val isErrorPage = notFound < 0 || notFound >= it.length
            val greenType = isGreenType(it)
            WRLog.log(Log.INFO, "WebContentRequest", "urlLoadObs len:${it.length},isErrorPage:$isErrorPage,fee:$fee,url:$url")
            Result(false, isErrorPage, modifyHtml(it), fee, greenType)
        }
    }

    override fun doLoad(): Subscription? {
        // A sold-out article reports code 3 with empty content and starts no load, so no
        // subscription is returned.
        if (isSoldOut) {
            WRLog.log(Log.INFO, "WebContentRequest", "doLoad isSoldOut")
            notifyResult(3, "")
            return null
        }
        if (url.isBlank()) {
            WRLog.log(Log.INFO, "WebContentRequest", "doLoad isBlank")
            notifyError("url is empty", null)
            return null
        }
        // Start time for printPerf, measured up to the point where the result reaches the main
        // thread.
        val time = System.currentTimeMillis()
        return if (needPay) {
            needPayLoadObs().subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        printPerf(time, title)
                        WRLog.log(Log.INFO, "WebContentRequest", "needPayLoadObs paid:${it.paid},len:${it.content.length},fee:${it.fee}")
                        // Paid content reports 6 and unpaid content reports 4.
                        notifyResult(if (it.paid) 6 else 4,
                                it.content, it.fee, it.greenType)
                    }, {
                        notifyError("needPayLoadObs $url failed.", it)
                    })
        } else {
            urlLoadObs(url).subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        printPerf(time, title)
                        WRLog.log(Log.INFO, "WebContentRequest", "urlLoadObs isErrorPage:${it.isErrorPage},len:${it.content.length},fee:${it.fee}")
                        // Error pages report 5 and normal pages report 6.
                        notifyResult(if (it.isErrorPage) 5 else 6,
                                it.content, it.fee, it.greenType)
                    }, {
                        notifyError("urlLoadObs $url failed.", it)
                    })
        }
    }
}
