/*
 * Provides suspend calls to a book HTTP API. Each public method switches to dispatcher.io, builds
 * a Url on HOST, and hands off to the inline get or post helper. buildApiUrl is used for GETs that
 * carry a query string, and HOST.url is used for POSTs. Both helpers send the request and
 * deserialize the response body into the requested type. The two transFormat overloads hit the
 * same endpoint with the same base query parameters, but differ in the extra record parameters and
 * in the result type.
 */
package com.tencent.calvaza.ds.book

import com.tencent.calvaza.book.domain.TranslateMode
import com.tencent.calvaza.ds.collections.SingleList
import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.KotlinxSerializer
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
import io.ktor.http.Url
import io.ktor.http.encodedPath
import io.ktor.http.takeFrom
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.coroutineContext

object BookRemoteService {
    private const val HOST = "api.books.example"
    private const val PATH_CHAPTER_INFO_LIST = "/book/chapterInfos"
    private const val PATH_GET_INFO = "/book/info"
    private const val PATH_GET_INFO_LIST = "/book/infos"
    private const val PATH_PAGE_COUNT = "/reader/pagecount"
    private const val PATH_TRANS_FORMAT = "/trans/pdfepub"

    // 以 https + HOST + path 构造地址，block 中追加查询参数
    private inline fun buildApiUrl(path: String, block: URLBuilder.() -> Unit = {}): Url {
        val builder = URLBuilder(URLProtocol.HTTPS, HOST)
        // The path is set as the encoded path without further encoding, so callers must pass an
        // already-encoded path. block runs after this line, so parameters it adds go onto the
        // final URL.
        builder.encodedPath = path
        builder.block()
        return builder.build()
    }

    // 不校验状态码的 GET 请求，响应体反序列化为 T
    private suspend inline fun <reified T> get(url: Url): T {
        checkNetworkConnected()
        val client = coroutineContext.getClient()
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(url)
        // With expectSuccess off, a non-2xx response does not make execute throw Ktor's response
        // exception; its body still goes through body() deserialization into T.
        builder.expectSuccess = false
        builder.method = HttpMethod.Get
        return HttpStatement(builder, client).execute().body()
    }

    // 以 JSON 序列化 req 作为请求体的 POST 请求，响应体反序列化为 T
    private suspend inline fun <reified Req, reified T> post(url: Url, req: Req): T {
        checkNetworkConnected()
        val json = KotlinxSerializer.defaultJson
        // The request is encoded to a string with the shared default Json, using the reified Req
        // serializer, before the client is obtained.
        val content = json.encodeToString(req)
        val client = coroutineContext.getClient()
        val builder = HttpRequestBuilder()
        builder.url.takeFrom(url)
        builder.expectSuccess = false
        // If getRequestContent returns null for the encoded string, EmptyContent is sent, so the
        // POST goes out with no body.
        builder.setBody(getRequestContent(content) ?: EmptyContent)
        builder.method = HttpMethod.Post
        return HttpStatement(builder, client).execute().body()
    }

    suspend fun getBookInfo(bookId: String): JsonObject = withContext(dispatcher.io) {
        // The book id travels as the bookId query parameter of a GET, while the list variant below
        // posts the ids in a JSON body instead.
        get<JsonObject>(buildApiUrl(PATH_GET_INFO) {
            addParam("bookId", bookId)
        })
    }

    @Suppress("MemberVisibilityCanBePrivate")
    suspend fun getBookInfoList(bookIds: List<String>): BookInfoList = withContext(dispatcher.io) {
        val apiUrl = HOST.url(PATH_GET_INFO_LIST)
        post<BookIdsReq, BookInfoList>(apiUrl, BookIdsReq(bookIds))
    }

    suspend fun getChapterInfoList(bookId: String, syncKey: Long): GetChapterInfoListResp =
        withContext(dispatcher.io) {
            val apiUrl = HOST.url(PATH_CHAPTER_INFO_LIST)
            post<GetChapterInfoListReq, GetChapterInfoListResp>(
                apiUrl, GetChapterInfoListReq(
                    SingleList.toSingleList(bookId),
                    SingleList.toSingleList(syncKey)
                )
            )
        }

    suspend fun getPageCount(req: PageCountReq): PageCountResp = withContext(dispatcher.io) {
        val apiUrl = HOST.url(PATH_PAGE_COUNT)
        post<PageCountReq, PageCountResp>(apiUrl, req)
    }

    // 书籍格式转换
    suspend fun transFormat(
        bookId: String,
        format: String,
        record: BookTransRecord,
        translateMode: TranslateMode,
        isPolling: Boolean,
        pollPdf2Epub: Boolean
    ): BookTransRecord = withContext(dispatcher.io) {
        get<BookTransRecord>(buildApiUrl(PATH_TRANS_FORMAT) {
            addParam("cbid", bookId)
            addParam("transFormat", format)
            // The polling parameter is sent as 1 only when isPolling is true. Otherwise it is left
            // out entirely rather than sent as 0.
            if (isPolling) {
                addParam("polling", 1)
            }

            // The foreign-translate check wins: if both flags are true, only
            // transType=epubTranslate is sent. If neither is true, no transType parameter is
            // added.
            if (translateMode.isForeignTranslate) {
                addParam("transType", "epubTranslate")
            } else if (translateMode.isTraditionTranslate) {
                addParam("transType", "cht2s")
            }

            if (pollPdf2Epub) {
                addParam("pollPdf2Epub", 1)
            }

            // uid is always added. offset is added only when chapterOffset is non-null, so a
            // record with a null offset sends uid alone.
            addParam("uid", record.chapterUid)
            record.chapterOffset?.let { offset ->
                addParam("offset", offset.toInt())
            }
        })
    }

    /**
     * This overload omits the record-derived uid and offset and the pollPdf2Epub flag, and it
     * decodes the same endpoint's response as BookTransResult instead of BookTransRecord.
     */
    suspend fun transFormat(
        bookId: String,
        format: String,
        translateMode: TranslateMode,
        isPolling: Boolean
    ): BookTransResult = withContext(dispatcher.io) {
        get<BookTransResult>(buildApiUrl(PATH_TRANS_FORMAT) {
            addParam("cbid", bookId)
            addParam("transFormat", format)
            if (isPolling) {
                addParam("polling", 1)
            }

            if (translateMode.isForeignTranslate) {
                addParam("transType", "epubTranslate")
            } else if (translateMode.isTraditionTranslate) {
                addParam("transType", "cht2s")
            }
        })
    }
}
