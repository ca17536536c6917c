/*
 * Wraps the album and track HTTP endpoints of one host. Each method builds a URL from a path
 * constant plus query parameters, calls checkNetworkConnected, takes a client from the current
 * coroutine context, and sends a GET or POST whose response body is decoded into the declared
 * return type. Most methods run all of this inside withContext(dispatcher.io). getTrackText and
 * getAlbumList move only the URL building there, then send the request with the sync client in the
 * caller's context. Every request sets expectSuccess to false, so error statuses reach body
 * decoding instead of being raised by the client's status check.
 */
package com.tencent.calvaza.ds.album

import com.tencent.calvaza.ds.coroutines.getClient
import com.tencent.calvaza.ds.coroutines.getSyncClient
import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.remote.BooleanResponse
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
import kotlin.coroutines.coroutineContext

fun PlayListType.isAlbum() = this == PlayListType.album
fun PlayListType.isTTS() = this == PlayListType.tts

/**声音专辑的远程请求。*/
object AlbumRemoteService {
    // 音频专辑接口
    private const val PATH_RECENT_LISTEN = "/album/recentlisten" // 历史收听列表
    /**
     * Serves two calls: getAlbumInfo(bookId, authorVid) sends a GET with query parameters to this
     * path, and getBookAlbums sends a POST with a body to it.
     */
    private const val PATH_BOOK_ALBUMS = "/book/album" // 根据书籍id获取配置项
    private const val PATH_ALBUM_INFO = "/album/info" // 根据声音专辑id获取配置项
    /**
     * Public, like PATH_GET_TRACK_TEXT, so code outside the object can use it; the other path
     * constants are private.
     */
    const val PATH_GET_ALBUM_LIST = "/album/list" // 获取专辑声音列表
    private const val PATH_ALBUM_LISTEN = "/album/listen" // 上报专辑收听信息
    private const val PATH_LAST_PROGRESS = "/track/lastprogress" // 获取上次收听的声音和进度
    private const val PATH_REPORT_LISTEN = "/album/listenreport" // 专辑收听上报
    private const val PATH_ALBUM_AD = "/wehear/watchad"
    private const val PATH_UPDATE_TIME = "/album/updatetime"
    const val PATH_GET_TRACK_TEXT = "/track/text"

    // 声音接口
    private const val PATH_TRACK_INFO = "/track/info" // 根据声音id获取配置项
    private const val PATH_TRACK_EXTRA = "/track/extra"

    // 服务域名
    private const val SERVICE_HOST = "api.example"

    suspend fun getAlbumInfo(bookId: String, authorVid: String): GetAlbumInfoResp {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_BOOK_ALBUMS) {
                addParam("bookId", bookId)
                addParam("authorVid", authorVid)
            }
            // The connectivity check runs after the URL is built and before any client is fetched.
            // Every method here keeps this order.
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            // With expectSuccess off, a non-2xx response is still decoded as GetAlbumInfoResp, so
            // callers must inspect the decoded result for errors.
            client.get(url) { expectSuccess = false }.body()
        }
    }

    /**
     * Looks up by album id through the album info path rather than by book and author.
     */
    suspend fun getAlbumInfo(albumId: String): GetAlbumInfoResp {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_ALBUM_INFO) {
                addParam("albumId", albumId)
            }
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            client.get(url) { expectSuccess = false }.body()
        }
    }

    /**
     * trackId defaults to null and is carried in AlbumAdReq. The request is encoded to a JSON
     * string with KotlinxSerializer.defaultJson and wrapped by getRequestContent, unlike the other
     * POSTs, which hand their object straight to setBody.
     */
    suspend fun albumAd(action: AlbumAdAction, albumId: String, trackId: String? = null): AlbumAdResp {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_ALBUM_AD)
            val req = AlbumAdReq(action, albumId, trackId)
            checkNetworkConnected()
            val json = KotlinxSerializer.defaultJson.encodeToString(req)
            val client = coroutineContext.getClient()
            client.post(url) {
                expectSuccess = false
                setBody(getRequestContent(json))
            }.body()
        }
    }

    /**
     * Only the URL is built on dispatcher.io. The network check, getSyncClient and the request run
     * in the caller's context, because the coroutineContext read here is the caller's, not a
     * withContext block's.
     */
    suspend fun getTrackText(trackId: String): RemoteTrackSTT {
        val url = withContext(dispatcher.io) {
            SERVICE_HOST.url(PATH_GET_TRACK_TEXT) {
                addParam("trackId", trackId)
            }
        }
        checkNetworkConnected()
        val client = coroutineContext.getSyncClient()
        return client.get(url) { expectSuccess = false }.body()
    }

    suspend fun getAlbumList(albumId: String): RemoteTracksInAlbum {
        val url = withContext(dispatcher.io) {
            SERVICE_HOST.url(PATH_GET_ALBUM_LIST) {
                addParam("albumId", albumId)
            }
        }
        checkNetworkConnected()
        // 使用同步接口
        val client = coroutineContext.getSyncClient()
        return client.get(url) { expectSuccess = false }.body()
    }

    /**
     * count and onlySyncKey go into the query string through addParam as an Int and a Boolean.
     */
    suspend fun getRecentListenList(count:Int,onlySyncKey:Boolean):AlbumRecentListenResp {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_RECENT_LISTEN){
                addParam("count", count)
                addParam("onlySyncKey", onlySyncKey)
            }
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            client.get(url) { expectSuccess = false }.body()
        }
    }

    suspend fun getTrackInfo(trackId: String): GetTrackInfoResp {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_TRACK_INFO) {
                addParam("trackId", trackId)
            }
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            client.get(url) { expectSuccess = false }.body()
        }
    }

    /**
     * req is given to setBody as an object, so how it is encoded depends on the client returned by
     * getClient.
     */
    suspend fun getTrackExtra(req: TrackExtraReq): TrackExtraResp {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_TRACK_EXTRA)
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            client.post(url) {
                expectSuccess = false
                setBody(req)
            }.body()
        }
    }

    suspend fun getLastProgress(albumId: String): AlbumLastTrackProgress {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_LAST_PROGRESS) {
                addParam("albumId", albumId)
            }
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            client.get(url) { expectSuccess = false }.body()
        }
    }

    /**
     * A POST that carries albumId only in the query string and sends no body.
     */
    suspend fun postAlbumListen(albumId: String): BooleanResponse {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_ALBUM_LISTEN) {
                addParam("albumId", albumId)
            }
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            client.post(url) { expectSuccess = false }.body()
        }
    }

    /**
     * Posts the bare list. At call sites this member shadows the extension of the same name and
     * signature in ReportListen.kt.
     */
    suspend fun reportListen(items: List<ListenReportItem>): BooleanResponse {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_REPORT_LISTEN)
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            client.post(url) {
                expectSuccess = false
                setBody(items)
            }.body()
        }
    }

    suspend fun getBookAlbums(req: GetBookAlbumsParams): GetBookAlbumsResp {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_BOOK_ALBUMS)
            checkNetworkConnected()
            val client = coroutineContext.getClient()
            client.post(url) {
                expectSuccess = false
                setBody(req)
            }.body()
        }
    }

    /**
     * The ids arrive as a Set, so duplicates are gone before they are wrapped in AlbumsReq; an
     * empty set is sent as is.
     */
    suspend fun getUpdateTime(albumIds: Set<String>): AlbumUpdateTimeResp {
        return withContext(dispatcher.io) {
            val url = SERVICE_HOST.url(PATH_UPDATE_TIME)
            checkNetworkConnected()
            val req = AlbumsReq(albumIds)
            val client = coroutineContext.getClient()
            client.post(url) {
                expectSuccess = false
                setBody(req)
            }.body()
        }
    }
}
