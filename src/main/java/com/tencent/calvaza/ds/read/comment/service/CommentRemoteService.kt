/*
 * Suspending HTTP calls that send, delete, like and page through comments on reviews and book
 * lists. Each call switches to the IO dispatcher and builds a URL on one host. It then checks
 * connectivity, takes the HTTP client from the current coroutine context and executes the request
 * with expectSuccess turned off, so a non-2xx status is not thrown by the client and its body is
 * still decoded into the response type. Send, delete and like post a JSON body made by the shared
 * default serializer, while loading more uses GET with query parameters. Draft comment types go to
 * the same endpoints as their published counterparts.
 */
package com.tencent.calvaza.ds.read.comment.service

import com.tencent.calvaza.ds.collections.SingleMap
import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.logger
import com.tencent.calvaza.ds.read.comment.CommentType
import com.tencent.calvaza.ds.read.comment.dm.BookListCommentSendRequest
import com.tencent.calvaza.ds.read.comment.dm.CommentLikeRequest
import com.tencent.calvaza.ds.read.comment.dm.CommentLikeResponse
import com.tencent.calvaza.ds.read.comment.dm.CommentLoadMoreResult
import com.tencent.calvaza.ds.read.comment.dm.CommentSendResponse
import com.tencent.calvaza.ds.read.comment.dm.ReviewCommentSendRequest
import com.tencent.calvaza.ds.remote.BooleanResponse
import com.tencent.calvaza.ds.remote.addParam
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import com.tencent.calvaza.ds.remote.getRequestContent
import com.tencent.calvaza.ds.remote.url
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString

suspend fun reviewCommentSend(request: ReviewCommentSendRequest): CommentSendResponse {
    return withContext(dispatcher.io) {
        val requestUrl = "service.placeholder.com".url("/review/comment")
        // Connectivity is checked after the URL is built but before the body is serialized or the
        // client is fetched.
        checkNetworkConnected()
        val json = KotlinxSerializer.defaultJson
        val body = json.encodeToString(request)
        val client = coroutineContext.getClient()
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(requestUrl)
        builder.expectSuccess = false
        // When getRequestContent gives null, the POST goes out with EmptyContent and carries no
        // body.
        builder.setBody(getRequestContent(body) ?: EmptyContent)
        builder.method = HttpMethod.Post
        // Because expectSuccess is false, an error status still reaches this decode step, and its
        // body must also parse as CommentSendResponse.
        HttpStatement(builder, client).execute().call.body<CommentSendResponse>()
    }
}

/**
 * Same request flow as reviewCommentSend, but it posts a BookListCommentSendRequest to the
 * book-list path.
 */
suspend fun bookListCommentSend(request: BookListCommentSendRequest): CommentSendResponse {
    return withContext(dispatcher.io) {
        val requestUrl = "service.placeholder.com".url("/booklist/comment")
        checkNetworkConnected()
        val json = KotlinxSerializer.defaultJson
        val body = json.encodeToString(request)
        val client = coroutineContext.getClient()
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(requestUrl)
        builder.expectSuccess = false
        builder.setBody(getRequestContent(body) ?: EmptyContent)
        builder.method = HttpMethod.Post
        HttpStatement(builder, client).execute().call.body<CommentSendResponse>()
    }
}

suspend fun commentDelete(type: CommentType, commentId: String): BooleanResponse {
    // This when is an expression with no else, so it must cover every CommentType; adding a new
    // type stops this from compiling until a path is chosen for it.
    val path = when (type) {
        CommentType.Review, CommentType.ReviewDraft -> PATH_REVIEW_COMMENT_DELETE
        CommentType.BookList, CommentType.BookListDraft -> PATH_BOOK_LIST_COMMENT_DELETE
    }
    return withContext(dispatcher.io) {
        val requestUrl = "service.placeholder.com".url(path)
        // Encoding a Map<String, String> yields a JSON object, so the id is sent in the POST body
        // under the commentId key rather than in the URL.
        val params: Map<String, String> = with(SingleMap) { "commentId".mapTo(commentId) }
        checkNetworkConnected()
        val json = KotlinxSerializer.defaultJson
        val body = json.encodeToString(params)
        val client = coroutineContext.getClient()
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(requestUrl)
        builder.expectSuccess = false
        builder.setBody(getRequestContent(body) ?: EmptyContent)
        builder.method = HttpMethod.Post
        HttpStatement(builder, client).execute().call.body<BooleanResponse>()
    }
}

suspend fun commentLike(type: CommentType, req: CommentLikeRequest): CommentLikeResponse {
    // Draft types are sent to the same like endpoint as published comments of their kind.
    val path = when (type) {
        CommentType.Review, CommentType.ReviewDraft -> PATH_REVIEW_COMMENT_LIKE
        CommentType.BookList, CommentType.BookListDraft -> PATH_BOOK_LIST_COMMENT_LIKE
    }
    return withContext(dispatcher.io) {
        val requestUrl = "service.placeholder.com".url(path)
        checkNetworkConnected()
        val json = KotlinxSerializer.defaultJson
        val body = json.encodeToString(req)
        val client = coroutineContext.getClient()
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(requestUrl)
        builder.expectSuccess = false
        builder.setBody(getRequestContent(body) ?: EmptyContent)
        builder.method = HttpMethod.Post
        HttpStatement(builder, client).execute().call.body<CommentLikeResponse>()
    }
}

/**
 * Only routes by type to the review or book-list sender; the optional reply targets are passed
 * through unchanged and are null when omitted.
 */
suspend fun commentSend(
    type: CommentType,
    hostId: String,
    content: String,
    toUserVid: Int? = null,
    toCommentId: String? = null
): CommentSendResponse {
    return when (type) {
        CommentType.Review, CommentType.ReviewDraft -> reviewCommentSend(
            ReviewCommentSendRequest(
                hostId, content, toUserVid, toCommentId
            )
        )

        CommentType.BookList, CommentType.BookListDraft -> bookListCommentSend(
            BookListCommentSendRequest(hostId, content, toUserVid, toCommentId)
        )
    }
}

suspend fun commentLoadMore(
    type: CommentType,
    hostId: String,
    commentId: String?,
    maxIdx: Int,
    count: Int,
    isExpandAll: Boolean = false
): CommentLoadMoreResult {
    return withContext(dispatcher.io) {
        // Review and book-list comments share this one path, and only the host parameter name set
        // below tells them apart.
        val urlBuilder = URLBuilder(URLProtocol.HTTPS, "service.placeholder.com")
        urlBuilder.encodedPath = "/review/commentloadmore"
        // Only review and book list comments support loading more; drafts get an empty result
        val hostIdParam = when (type) {
            CommentType.Review -> urlBuilder.addParam("reviewId", hostId)
            CommentType.BookList -> urlBuilder.addParam("booklistId", hostId)
            else -> {
                logger.warn("CommentDomainService", "commentLoadMore: wrong comment type $type ignored")
                // Returning here skips the connectivity check and sends no request at all.
                return@withContext CommentLoadMoreResult()
            }
        }
        // Chained onto the builder returned for the host id, so it lands on the same URL.
        hostIdParam.addParam("commentId", commentId)
        // Paging mode and expand mode exclude each other: maxIdx=20, count=10 adds
        // maxIdx=20&count=10, while isExpandAll=true ignores both and sends isExpandAll=1.
        if (!isExpandAll) {
            urlBuilder.addParam("maxIdx", maxIdx).addParam("count", count)
        } else {
            urlBuilder.addParam("isExpandAll", 1)
        }
        val requestUrl = urlBuilder.build()
        // Unlike the POST calls, the full query string is already built here, and GET sets no
        // body.
        checkNetworkConnected()
        val client = coroutineContext.getClient()
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(requestUrl)
        builder.expectSuccess = false
        builder.method = HttpMethod.Get
        HttpStatement(builder, client).execute().call.body<CommentLoadMoreResult>()
    }
}

/**
 * Delete and like paths for each host kind, chosen by the when blocks in commentDelete and
 * commentLike.
 */
private const val PATH_REVIEW_COMMENT_DELETE = "/review/delComment"
private const val PATH_BOOK_LIST_COMMENT_DELETE = "/booklist/delComment"
private const val PATH_REVIEW_COMMENT_LIKE = "/review/commentlike"
private const val PATH_BOOK_LIST_COMMENT_LIKE = "/booklist/commentlike"
