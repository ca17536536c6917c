/*
 * Fetches mp data (chapter pages, mp lists, card articles, paid info, reviews and covers) over
 * HTTP and decodes each JSON response into its model type. Every network function switches to the
 * IO dispatcher, builds a URL with query parameters, runs checkNetworkConnected, takes an HTTP
 * client from the current coroutine context and sends the request. Requests disable expectSuccess,
 * so Ktor does not throw on non-2xx statuses and hands the body straight to decoding. The sync
 * calls use getSyncClient and the load-more calls use getClient. getMergedReviewInfo builds on
 * getReviewMpInfo by decoding that response's review element again.
 */
package com.tencent.calvaza.ds.mp

import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.coroutines.getSyncClient
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.remote.addParam
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import com.tencent.calvaza.ds.remote.getRequestContent
import com.tencent.calvaza.ds.remote.url
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString

object MpRemoteService {

    private const val PATH_GET_ARTICLES = "/storyfeed/getCardArticles"
    /**
     * Unlike the other paths, the list and chapters paths and the field names are public; each
     * path serves both a sync call and a load-more call.
     */
    const val PATH_GET_LIST = "/mp/list"
    private const val PATH_GET_REVIEW = "/review/single"
    private const val PATH_GET_COVER = "/mp/cover"
    const val PATH_GET_CHAPTERS = "/mp/chapters"
    private const val PATH_GET_PAID_INFO = "/mp/getpaidinfo"
    const val FIELD_NAME_LIST_TYPE = "listType"
    const val FIELD_NAME_COUNT = "count"
    const val FIELD_NAME_BOOK_ID = "bookId"

    /**
     * Uses the same endpoint as syncChapters but adds an offset parameter. For example, count=20
     * and offset=40 sends bookId, count=20 and offset=40.
     */
    suspend fun loadMoreChapters(bookId: String, count: Int, offset: Int) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_CHAPTERS) {
            addParam(FIELD_NAME_BOOK_ID, bookId)
            addParam(FIELD_NAME_COUNT, count)
            addParam("offset", offset)
        }
        // Runs after the URL is built and before any client is obtained or request sent.
        checkNetworkConnected()
        // The client comes from the context of this withContext block rather than from a
        // parameter.
        val client = kotlin.coroutines.coroutineContext.getClient()
        val response = client.get(url) {
            // With this off, Ktor does not throw on a non-2xx status, and body() below still tries
            // to decode the response.
            expectSuccess = false
        }
        response.body<MpChapterMoreList>()
    }

    /**
     * Pages by maxIdx rather than by offset, against the same path as syncMpList.
     */
    suspend fun loadMoreMpList(type: Int, count: Int, maxIdx: Int) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_LIST) {
            addParam(FIELD_NAME_LIST_TYPE, type)
            addParam(FIELD_NAME_COUNT, count)
            addParam("maxIdx", maxIdx)
        }
        checkNetworkConnected()
        val client = kotlin.coroutines.coroutineContext.getClient()
        val response = client.get(url) {
            expectSuccess = false
        }
        response.body<MpListLoadMore>()
    }

    /**
     * Differs from loadMoreChapters: it has no offset, uses getSyncClient and decodes
     * MpChapterList instead of MpChapterMoreList.
     */
    suspend fun syncChapters(bookId: String, count: Int) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_CHAPTERS) {
            addParam(FIELD_NAME_BOOK_ID, bookId)
            addParam(FIELD_NAME_COUNT, count)
        }
        checkNetworkConnected()
        val client = kotlin.coroutines.coroutineContext.getSyncClient()
        val response = client.get(url) {
            expectSuccess = false
        }
        response.body<MpChapterList>()
    }

    suspend fun syncMpList(type: Int, count: Int) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_LIST) {
            addParam(FIELD_NAME_LIST_TYPE, type)
            addParam(FIELD_NAME_COUNT, count)
        }
        checkNetworkConnected()
        val client = kotlin.coroutines.coroutineContext.getSyncClient()
        val response = client.get(url) {
            expectSuccess = false
        }
        response.body<MpList>()
    }

    /**
     * Channel and type are fixed. kkOffset and kkSearchId are added only when they are non-null,
     * so getArticles(10, null, null) sends only channel, type and count.
     */
    suspend fun getArticles(count: Int, offset: Int?, searchId: String?) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_ARTICLES) {
            addParam("channel", 901301)
            addParam("type", 0)
            addParam("count", count)
            offset?.let {
                addParam("kkOffset", offset)
            }
            searchId?.let {
                addParam("kkSearchId", searchId)
            }
        }
        checkNetworkConnected()
        val client = kotlin.coroutines.coroutineContext.getClient()
        val response = client.get(url) {
            expectSuccess = false
        }
        response.body<MpCardArticles>()
    }

    /**
     * The only POST here. The single url is wrapped in a SingleList inside GetMpPaidInfoReq and
     * sent as a JSON body, with no query parameters.
     */
    suspend fun getPaidInfo(url: String, needContent: Boolean) = withContext(dispatcher.io) {
        val requestUrl = "service.placeholder.com".url(PATH_GET_PAID_INFO)
        val request = GetMpPaidInfoReq(
            urls = SingleList.toSingleList(url),
            needContent = needContent,
        )
        checkNetworkConnected()
        // Encoding happens only after the connectivity check has run.
        val body = KotlinxSerializer.defaultJson.encodeToString(request)
        val client = kotlin.coroutines.coroutineContext.getClient()
        val response = client.post(requestUrl) {
            expectSuccess = false
            setBody(body.getRequestContent())
        }
        response.body<MpPaidInfoList>()
    }

    suspend fun getReviewMpInfo(reviewId: String) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_REVIEW) {
            addParam("reviewId", reviewId)
        }
        checkNetworkConnected()
        val client = kotlin.coroutines.coroutineContext.getClient()
        val response = client.get(url) {
            expectSuccess = false
        }
        response.body<SingleReviewResp>()
    }

    /**
     * The review's mp content: the review object of /review/single decoded as ReviewMpContent
     * (reviewId, belongBookId, mpInfo, type, userVid).
     */
    suspend fun getMergedReviewInfo(reviewId: String): ReviewMpContent {
        // The network part runs on the IO dispatcher inside getReviewMpInfo. This function has no
        // withContext, so the decode below runs on the caller's dispatcher.
        val resp = getReviewMpInfo(reviewId)
        // Decodes resp.review a second time. decodeFromJsonElement throws a SerializationException
        // if its shape does not match ReviewMpContent.
        return KotlinxSerializer.defaultJson.decodeFromJsonElement(ReviewMpContent.serializer(), resp.review)
    }

    /**
     * Looks up the cover by bookId alone and decodes it as MpCover.
     */
    suspend fun getCover(bookId: String) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_COVER) {
            addParam(FIELD_NAME_BOOK_ID, bookId)
        }
        checkNetworkConnected()
        val client = kotlin.coroutines.coroutineContext.getClient()
        val response = client.get(url) {
            expectSuccess = false
        }
        response.body<MpCover>()
    }
}
