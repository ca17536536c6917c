/*
 * Adds upload and parse flows on top of BaseCosService, whose calls it forwards to impl. Parse
 * notifications post an empty JSON body to a cos/notify URL built on the shared base URL, then
 * parse the reply with fastjson. Receive flows first obtain a signature for the current epoch
 * seconds and a random Int, then send those same values to Receive.
 */
package com.tencent.calvaza.cosService

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.cosService.domain.NotifyResult
import com.tencent.calvaza.cosService.domain.ReceiveResult
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import retrofit2.HttpException
import retrofit2.fastjson.JSONBody
import rx.Observable
import kotlin.random.Random

class CosService(impl: BaseCosService) : CalvaZaKotlinService(), BaseCosService by impl {

    private fun cosNotify(objectName: String, fileName: String, cancel: Boolean): Observable<NotifyResult> {
        // The cancel flag becomes 1 or 0 in the query, so cancelParse sends cancel=1 and
        // fetchParseResult sends cancel=0.
        val notifyUrl = WRKotlinService.urlFactory.baseUrl().toString() + "cos/notify?name=$fileName&path=$objectName&cancel=${(if (cancel) 1 else 0)}"
        return Networks.firePostRequest(notifyUrl, JSONBody.Builder().build(), mapOf()).flatMap {
            if (it.isSuccessful) {
                val p = it.body()?.use {
                    JSON.parseObject(it.string(), NotifyResult::class.java)
                }
                if (p != null) {
                    return@flatMap Observable.just(p)
                }
            }
            // Reached on a non-success status, a missing body or a null parse result.
            Observable.error<NotifyResult>(RuntimeException("Invalid response"))
        }
    }

    fun cancelParse(objectName: String, fileName: String): Observable<NotifyResult> {
        return cosNotify(objectName, fileName, true)
    }


    fun fetchParseResult(objectName: String, fileName: String): Observable<NotifyResult> {
        return cosNotify(objectName, fileName, false)
    }

    fun needUploadBook(fileName: String, md5: String): Observable<ReceiveResult> {
        val nowTime = (System.currentTimeMillis() / 1000).toInt()
        val rand = getRandom()
        return getGuestAntiReplaySignature(rand, nowTime, md5)
                .flatMap { signature -> Receive(md5, fileName, null, nowTime, rand, signature) }
    }


    fun receiveBook(bookId: String): Observable<ReceiveResult> {
        val nowTime = (System.currentTimeMillis() / 1000).toInt()
        val rand = getRandom()
        return getGuestAntiReplaySignature(rand, nowTime, bookId)
                .flatMap { signature -> Receive(null, null, bookId, nowTime, rand, signature) }
                .onErrorReturn {
                    // Errors become a result instead of failing the stream. An HttpException
                    // supplies the message and code; any other error gets the default retry
                    // message and code 0.
                    ReceiveResult().also { r ->
                        r.errmsg = (it as? HttpException)?.errMsg ?: "领取失败，请重试"
                        r.errCode = (it as? HttpException)?.errorCode ?: 0
                    }
                }
    }

    companion object {
        /**
         * Replaced by CosServiceModule.init. The default seeds a new Random from the clock on each
         * call.
         */
        internal var getRandom: () -> Int = { Random(System.currentTimeMillis()).nextInt() }
        const val TAG = "CosService"
        /**
         * The default emits nothing, so the flatMap never calls Receive until init installs a real
         * signer.
         */
        internal var getGuestAntiReplaySignature: (Int, Int, String) -> Observable<String> = { _, _, _ -> Observable.empty() }
    }
}
