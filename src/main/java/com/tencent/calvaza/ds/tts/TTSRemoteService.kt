/*
 * Wraps a set of text-to-speech HTTP endpoints as suspend functions that all run on dispatcher.io.
 * Each function builds its URL, calls checkNetworkConnected, sends a GET or a POST with a JSON
 * body, and decodes the response into its own response type. Most calls use the coroutine
 * context's client. loadAudio uses downloadClient against a second host and decodes the text body
 * by hand. The object keeps no mutable state, so calls may run concurrently.
 */
package com.tencent.calvaza.ds.tts

import com.tencent.calvaza.ds.dispatcher
import com.tencent.calvaza.ds.downloadClient
import com.tencent.calvaza.ds.coroutines.client
import com.tencent.calvaza.ds.json.KotlinxSerializer
import com.tencent.calvaza.ds.remote.addParam
import com.tencent.calvaza.ds.remote.checkNetworkConnected
import com.tencent.calvaza.ds.remote.getRequestContent
import com.tencent.calvaza.ds.remote.logDuringDecodeRespAttributeKey
import com.tencent.calvaza.ds.remote.url

import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.URLBuilder
import io.ktor.http.URLProtocol
import io.ktor.http.encodedPath

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

/**
 * 朗读服务器请求
 */
object TTSRemoteService {

    /**
     * 拿Token
     */
    private const val PATH_GET_TOKEN = "/tts/token"

    /**
     * 拿凭证
     */
    private const val PATH_GET_CREDENTIAL = "/cos/ttscredential"

    /**
     * 拿朗读地址
     */
    private const val PATH_GET_PLAY_URL = "/tts/playurl"

    /**
     * 拿朗读发音地址
     */
    private const val PATH_GET_SEARCH_PRONOUNCE_URL = "/tts/pronounce"

    /**
     * 合成声音的地址
     */
    private const val PATH_LOAD_AUDIO = "/aetts"

    /**
     * 拿朗读段落地址
     */
    private const val PATH_GET_SEG_INFO = "/wxtts/seginfo"

    /**
     * Path of the parameterless GET sent by getVoices, whose body is decoded as ListDataResp.
     */
    private const val PATH_GET_VOICES = "/wxtts/voice"

    //-------------------------------------------------------------------
    //-----------------------Share for Domain service--------------------
    //-------------------------------------------------------------------

    /**
     * 获取Token
     */
    suspend fun getToken() = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_TOKEN)
        // Every method runs this check after building its URL and before sending, so no request is
        // sent unless the check returns normally.
        checkNetworkConnected()
        val response = currentCoroutineContext().client.get(url) {
            // With expectSuccess false, Ktor does not throw on non-2xx statuses, so an error
            // response still reaches body() and is decoded as TTSToken. The same holds for every
            // call here.
            expectSuccess = false
        }
        response.body<TTSToken>()
    }

    /**
     * 获取音色列表
     */
    suspend fun getVoices() = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_VOICES)
        checkNetworkConnected()
        val response = currentCoroutineContext().client.get(url) {
            expectSuccess = false
        }
        response.body<ListDataResp>()
    }

    /**
     * Posts the request as JSON and decodes the reply as TTSRemoteCredential.
     */
    suspend fun getCredential(req: GetTTSCredentialReq) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_CREDENTIAL)
        checkNetworkConnected()
        // The request is encoded with the shared defaultJson and then passed through
        // getRequestContent before it becomes the body. The other POST methods follow the same two
        // steps.
        val json = KotlinxSerializer.defaultJson.encodeToString(req)
        val response = currentCoroutineContext().client.post(url) {
            expectSuccess = false
            setBody(getRequestContent(json))
        }
        response.body<TTSRemoteCredential>()
    }

    /**
     * 获取合成好的地址
     */
    suspend fun getPlayUrl(req: TTSGetPlayUrlReq) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_PLAY_URL)
        checkNetworkConnected()
        val json = KotlinxSerializer.defaultJson.encodeToString(req)
        val response = currentCoroutineContext().client.post(url) {
            expectSuccess = false
            setBody(getRequestContent(json))
        }
        response.body<TTSGetPlayUrlResp>()
    }

    /**
     * 获取发音地址
     */
    suspend fun getPronouncePlayUrl(
        req: TTSGetPronouncePlayUrlReq
    ) = withContext(dispatcher.io) {
        val url = "service.placeholder.com".url(PATH_GET_SEARCH_PRONOUNCE_URL)
        checkNetworkConnected()
        val json = KotlinxSerializer.defaultJson.encodeToString(req)
        val response = currentCoroutineContext().client.post(url) {
            expectSuccess = false
            setBody(getRequestContent(json))
        }
        response.body<TTSGetPlayPronounceUrlResp>()
    }

    /**
     * 获取段落信息
     */
    suspend fun getSegInfo(
        bookId: String,
        chapterUid: Int,
        chapterSyncKey: Long,
        version: Int
    ) = withContext(dispatcher.io) {
        // Unlike the other calls, this URL is assembled field by field, with HTTPS set explicitly.
        // encodedPath takes the path as already encoded.
        val url = URLBuilder(
            protocol = URLProtocol.HTTPS,
            host = "service.placeholder.com"
        ).apply { encodedPath = PATH_GET_SEG_INFO }
            .apply {
                // The parameter names differ from the arguments. chapterUid goes out as uid,
                // chapterSyncKey as synckey and version as segVer, so the server-side names must
                // stay as written.
                addParam("bookId", bookId)
                addParam("uid", chapterUid)
                addParam("synckey", chapterSyncKey)
                addParam("segVer", version)
            }.build()
        checkNetworkConnected()
        val response = currentCoroutineContext().client.get {
            url.also {
                // Inside the request builder, this url call sets the target from the Url value
                // passed in through also.
                url(it)
            }
            expectSuccess = false
        }
        response.body<SegInfoResp>()
    }

    //-------------------------------------------------------------------
    //-----------------------Share for TTS Domain service----------------
    //-------------------------------------------------------------------

    /**
     * 获取合成好的声音
     */
    suspend fun loadAudio(
        req: TTSAudioReq
    ) = withContext(dispatcher.io) {
        val url = "tts.placeholder.com".url(PATH_LOAD_AUDIO)
        checkNetworkConnected()
        val json = KotlinxSerializer.defaultJson.encodeToString(req)
        // Audio goes through downloadClient to the tts host rather than through the context client
        // used by every other method.
        val response = downloadClient.post(url) {
            expectSuccess = false
            setBody(getRequestContent(json))
            // Only this request sets logDuringDecodeRespAttributeKey, and it sets it to false.
            attributes.put(logDuringDecodeRespAttributeKey, false)
        }
        val bodyText = response.body<String>()
        // The body is read as a String first and decoded with defaultJson. A reply that is not
        // valid TTSAudioResp JSON, including any error page let through by expectSuccess false,
        // throws a SerializationException here.
        KotlinxSerializer.defaultJson.decodeFromString<TTSAudioResp>(bodyText)
    }

}
