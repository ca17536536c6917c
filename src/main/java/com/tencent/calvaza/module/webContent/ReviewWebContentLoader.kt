/*
 * Caches requests that load the web content of reviews, keyed by review id plus read mode, in one
 * shared instance. requestFor returns the cached request or builds a new one through
 * createRequestFor. On a cache hit it first refreshes that request's URL from the review, except
 * for type 27. prepare uses requestFor to start a first load. clear and clearCache drop entries,
 * so later lookups build fresh requests.
 */
package com.tencent.calvaza.module.webContent

import android.util.LruCache

import com.tencent.calvaza.review.model.ReviewWithExtra

class ReviewWebContentLoader private constructor() {

    /**
     * Holds at most 20 requests and evicts the least recently used first, so a later lookup for an
     * evicted review builds a new request in INIT state.
     */
    private val cache = LruCache<String, WebContentRequest>(20)

    companion object {
        @JvmStatic fun getInstance() = instance
        @get:JvmName("lazyInstance") val instance by lazy { ReviewWebContentLoader() }
    }

    /**
     * Only types 16 and 27 yield a URL; type 18 gets null here, so requestFor never refreshes a
     * cached type-18 request's URL.
     */
    private fun getUrlFromReview(review: ReviewWithExtra): String? = if (review.type == 16) {
        review.mpInfo?.url
    } else if (review.type == 27) {
        review.docInfo?.docUrl
    } else {
        null
    }

    /**
     * Returns null for unknown types, missing mpInfo or docInfo, or a null or blank mp URL; inner
     * type-16 reviews need no URL.
     */
    private fun createRequestFor(review: ReviewWithExtra, mpReadMode: Boolean): WebContentRequest? {
        if (review.type == 16) {
            val mpInfo = review.mpInfo ?: return null
            return if (mpInfo.inner) {
                MpSelfContentRequest(review.belongBookId, review.reviewId)
            } else {
                val url = mpInfo.url

                if (url == null || url.isBlank()) {
                    null
                } else {
                    MpContentRequest(review.reviewId, mpInfo, url, mpInfo.payType == 2, mpInfo.isSoldOut, false, mpReadMode, mpInfo.title)
                }
            }
        } else if (review.type == 18) {
            val mpInfo = review.mpInfo ?: return null
            val url = mpInfo.url

            if (url == null || url.isBlank()) {
                return null
            }

            return MpContentRequest(review.reviewId, mpInfo, url, false, mpInfo.isSoldOut, true, mpReadMode, mpInfo.title)
        } else if (review.type == 27) {
            val docInfo = review.docInfo ?: return null
            return ExternalDocContentRequest(review.reviewId, docInfo.canGetContent, docInfo.docUrl, review.title)
        }

        return null
    }

    fun clearCache() {
        ReviewWebContentLoader.instance.cache.evictAll()
    }

    /**
     * Removes by exact cache key, which requestFor builds as the review id followed by the
     * read-mode flag.
     */
    fun clear(ids: List<String>) {
        for (id in ids) {
            cache.remove(id)
        }
    }

    /**
     * Starts loading the review's web content ahead of its page (e.g. when its feed row comes on
     * screen). A request already loading or loaded is left as it is; reviews without web content
     * do nothing.
     */
    fun prepare(review: ReviewWithExtra, mpReadMode: Boolean = true) {
        requestFor(review, mpReadMode)?.load(false)
    }

    fun requestFor(review: ReviewWithExtra, mpReadMode: Boolean = true, doNotUseCache: Boolean = false): WebContentRequest? {
        // For example, review id "42" in read mode gives "42true"; the same review with mpReadMode
        // false gets a separate request.
        val cacheKey = "${review.reviewId}${mpReadMode}"

        // Returns a fresh request but stores it only when no entry exists, so other callers keep
        // receiving the request already cached.
        if (doNotUseCache) {
            val newRequest = createRequestFor(review, mpReadMode)

            if (newRequest != null && cache.get(cacheKey) == null) {
                cache.put(cacheKey, newRequest)
            }
            return newRequest
        } else {
            val request = cache.get(cacheKey)
            if (request != null) {

                //排除附件
                if (review.type != 27) {
                    val url = getUrlFromReview(review)

                    if (url != null) {
                        request.url = url
                    }
                }
                return request
            } else {
                val newRequest = createRequestFor(review, mpReadMode)

                if (newRequest != null) {
                    cache.put(cacheKey, newRequest)
                }
                return newRequest
            }
        }
    }
}
