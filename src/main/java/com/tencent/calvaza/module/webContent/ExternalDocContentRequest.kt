/*
 * Loads the page for an external document review and reports it to the WebContentRequest base
 * through notifyResult or notifyError. When canGetContent is true it first asks StoryFeedService
 * for server-provided content, falling back to fetching the URL; otherwise it fetches the URL at
 * once. Work runs on the background scheduler and results arrive on the main thread, with timing
 * logged through printPerf.
 */
package com.tencent.calvaza.module.webContent

import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.store.feed.model.StoryFeedService

import kotlin.Pair

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class ExternalDocContentRequest(
        val reviewId: String,
        val canGetContent: Boolean,
        url: String,
        val title: String? = null) : WebContentRequest(reviewId, url) {

    override fun doLoad(): Subscription? {
        val start = System.currentTimeMillis()
        return if (canGetContent) {
            WRKotlinService.of(StoryFeedService::class.java)
                    .APIGetDocContent(reviewId, url)
                    .flatMap {
                        // A non-blank redirect replaces url before the fallback, so both the
                        // fallback fetch and any error message use the redirected address.
                        if (it.redirectUrl.isNotBlank()) {
                            url = it.redirectUrl
                        }
                        // The Boolean records the source: true for server content, false for the
                        // fetched page, choosing result code 6 or 7 below.
                        if (it.content.isNotBlank()) {
                            Observable.just(Pair(true, it.content))
                        } else {
                            // Example: blank content with a redirectUrl set fetches the redirect
                            // and reports code 7.
                            Networks.requestUrl(url, false, false, false, false).map { Pair(false, it) }
                        }
                    }
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        printPerf(start, title)
                        if (it.first) {
                            notifyResult(6, it.second)
                        } else {
                            notifyResult(7, it.second)
                        }
                    }, {
                        notifyError("load $reviewId with $url failed.", it)
                    })
        } else {
            // With canGetContent false the fetched page is reported with code 6, the same code as
            // server content.
            Networks.requestUrl(url, false, false, false, false)
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        printPerf(start, title)
                        notifyResult(6, it)
                    }, {
                        notifyError("load $reviewId with $url failed.", it)
                    })
        }
    }
}
