/*
 * Sends text to a remote speech-synthesis endpoint through Retrofit and returns the result as an
 * Rx Observable. A single lazily built instance creates the Retrofit interface once. loadTTSAudio
 * adds the account id, a fixed business type and the app version before it hands off to that
 * interface.
 */
package com.tencent.calvaza.tts.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor
import com.tencent.calvaza.tts.domain.WXTTSResult

import retrofit2.UrlFactory
import retrofit2.http.JSONEncoded
import retrofit2.http.JSONField
import retrofit2.http.POST
import retrofit2.http.TIMEOUT

import rx.Observable

class WXTTSService private constructor() {
    val service: BaseWXTTSService =
        WRKotlinService.getRetrofit(UrlFactory.baseUrl(BASE_URL)).build().create(BaseWXTTSService::class.java)

    fun loadTTSAudio(bookId: String, token: String, text: String, voiceType: String, chapterId: Int): Observable<WXTTSResult> {
        // The current account vid is turned into a number with toInt, so a non-numeric or
        // out-of-range vid throws here before any request is made.
        return service.loadTTSAudio(AccountManager.getInstance().currentLoginAccountVid.toInt(), bookId, token, text, 1, voiceType, WRRequestInterceptor.APP_VERSION, chapterId)
    }

    interface BaseWXTTSService {

        /**
         * Each parameter becomes a JSON body field under its JSONField name, so bookId is sent as
         * key_prefix and the voice type as model_name.
         */
        @JSONEncoded
        @POST("/aetts")
        @TIMEOUT(5000)
        fun loadTTSAudio(@JSONField("uid") uid: Int, @JSONField("key_prefix") bookId: String,
                         @JSONField("token") token: String, @JSONField("text_utf8") text: String,
                         @JSONField("busi_type") busiType: Int, @JSONField("model_name") model: String,
                         @JSONField("version") version: String,
                         @JSONField("chapter_id") chapterId: Int): Observable<WXTTSResult>
    }

    companion object {
        private const val BASE_URL = "https://ae.weixin.qq.com"
        const val VoiceTypeFemale = "female3"
        const val VoiceTypeMale = "male3"

        val instance by lazy { WXTTSService() }

    }
}
