/*
 * Turns text into audio bytes through a remote speech service that needs a signed-in user.
 * initObenTTSId supplies the shared credentials, signing in first when they are missing.
 * getTextAudioRawData sends them as headers on a JSON request and reads the response body into
 * bytes.
 */
package com.tencent.calvaza.tts.oben

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.network.Networks

import okhttp3.FormBody

import retrofit2.fastjson.JSONBody

import rx.Observable

class ObenTTSService private constructor() {

    fun getTextAudioRawData(text: String): Observable<ByteArray?> {
        // flatMap sends the audio request only after sign-in, so a sign-in error ends the stream
        // before any text is sent.
        return initObenTTSId().flatMap {
            val builder = JSONBody.Builder()
            builder.addField("voice", "zh_wendy_mj")
            builder.addField("text", text)
            val headers = mutableMapOf<String, String>()
            headers["userId"] = it.userId!!
            headers["accessToken"] = it.accessToken!!
            headers["Accept"] = "audio/ogg"
            Networks.firePostRequest("https://prod-cn.oben.me/texttospeech",
                    builder.build(), headers, false)
        }.map {
            // A non-success HTTP status is thrown, so subscribers get it through onError.
            if (!it.isSuccessful) {
                throw RuntimeException("get text $text failed ${it.code()}")
            }
            // use closes the body after reading; a missing body makes the stream emit null.
            it.body()?.use {
                it.contentLength()
                it.bytes()
            }
        }
    }

    fun initObenTTSId(): Observable<ObenResult.ObenUser> {
        // When both credentials are set, no request is made. Calls made while a sign-in is still
        // pending each send their own request, because the singleton is filled only when a
        // response arrives.
        if (ObenResult.ObenUser.instance.isValid()) {
            return Observable.just(ObenResult.ObenUser.instance)
        }
        val body = FormBody.Builder().add("partnerId", "tencent")
                .add("partnerUserId", AccountManager.getInstance().currentLoginAccountVid)
                .add("app", "calvaza").add("appKey", "YOUR_OBEN_APP_KEY").build()
        val headers = mutableMapOf<String, String>()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/x-www-form-urlencoded"

        return Networks.firePostRequest("https://prod-cn.oben.me/signinwithpartnerid", body, headers, false)
                .map {
                    if (!it.isSuccessful) {
                        throw RuntimeException("init failed ${it.code()}")
                    }
                    it.body()?.use {
                        val result = JSON.parseObject(it.string(), ObenResult::class.java)
                        ObenResult.ObenUser.instance.copyValue(result?.content?.user)
                        // A response that lacks userId or accessToken is rejected here instead of
                        // being passed on.
                        if (!ObenResult.ObenUser.instance.isValid()) {
                            throw RuntimeException("init failed ${ObenResult.ObenUser.instance}")
                        }
                        ObenResult.ObenUser.instance
                    }
                }

    }

    companion object {
        @JvmStatic
        val instance by lazy { ObenTTSService() }
    }
}
