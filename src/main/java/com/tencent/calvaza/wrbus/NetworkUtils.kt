/*
 * Sends bus HTTP requests synchronously through OkHttp and parses the JSON replies with fastjson.
 * config, sendBatch and sendSingle each build a header map and hand it to getRequest or
 * postRequest. Those two put HOST in front of the path, add the login-state and request-info
 * interceptors, and retry on any unsuccessful status. Each call blocks its thread until it gets a
 * parsed reply or an exception is thrown.
 */
package com.tencent.calvaza.wrbus

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

object NetworkUtils {
    private const val HOST = "https://bus.example"

    
    /**
     * Retries by recursion: a starting count of 3 allows attempts at 3, 2, 1 and 0, four in all,
     * and the call at -1 throws. Only an unsuccessful status triggers a retry; an exception from
     * execute() or from parsing propagates at once.
     */
    private fun getRequest(url: String, headerMap: Map<String, String>, retryCount: Int): BusConfig {
        if (retryCount < 0) {
            throw Exception("request failed, retryCount:$retryCount")
        }
        val headerBuilder = Headers.Builder()
        for (entry in headerMap) {
            headerBuilder.add(entry.key, entry.value)
        }
        val headers = headerBuilder.build()
        val request = Request.Builder().url(HOST + url).headers(headers).get().build()
        val response = Networks.newHttpClientWithInterceptNoLog(
            WRKotlinService.LOGIN_STATE_INTERCEPTOR, WRKotlinService.REQUEST_INFO_INTERCEPTOR)
            .newCall(request).execute()
        return if (response.isSuccessful) {
            val res = response.body()?.string()
            // The body is read into a string before close, because closing the response releases
            // its body stream.
            response.close()
            // A null parse result becomes an IllegalStateException, not a retry.
            checkNotNull(JSON.parseObject(res, BusConfig::class.java))
        } else {
            response.close()
            getRequest(url, headerMap, retryCount - 1)
        }
    }

    /**
     * Uses the same retry count as getRequest, and sends the same RequestBody object on every
     * attempt.
     */
    private fun postRequest(url: String, requestBody: RequestBody, headerMap: Map<String, String>, retryCount: Int): BusResponse{
        if (retryCount < 0) {
            throw Exception("request failed, retryCount:$retryCount")
        }
        val headerBuilder = Headers.Builder()
        for (entry in headerMap) {
            headerBuilder.add(entry.key, entry.value)
        }
        val headers = headerBuilder.build()
        val request = Request.Builder().url(HOST + url).headers(headers).post(requestBody).build()
        val response = Networks.newHttpClientWithInterceptNoLog(
            WRKotlinService.LOGIN_STATE_INTERCEPTOR, WRKotlinService.REQUEST_INFO_INTERCEPTOR)
            .newCall(request).execute()
        return if (response.isSuccessful) {
            val res = response.body()?.string()
            response.close()
            checkNotNull(JSON.parseObject(res, BusResponse::class.java))
        } else {
            response.close()
            postRequest(url, requestBody, headerMap, retryCount - 1)
        }
    }

    fun config(): BusConfig {
        val headerMap = mutableMapOf<String, String>()
        // The header carries the PlatForm id as text: 6 on the launcher and 5 otherwise.
        headerMap["platform"] = if(ModuleContext.isEinkLauncher()) PlatForm.EINK_LAUNCHER.id.toString() else PlatForm.EINK.id.toString()
        return getRequest("/river/config", headerMap, 3)
    }

    fun sendBatch(bytes: ByteArray): BusResponse {
        val headerMap = mutableMapOf<String, String>()
        headerMap["platform"] = if(ModuleContext.isEinkLauncher()) PlatForm.EINK_LAUNCHER.id.toString() else PlatForm.EINK.id.toString()
        // The bytes are sent unchanged, so callers must pass data that is already gzip-compressed
        // to match this header.
        headerMap["Content-Encoding"] = "gzip"
        headerMap["device"] = BusReportService.deviceId()
        val requestBody = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), bytes)

        return postRequest("/river/batch", requestBody, headerMap, 3)
    }


    fun sendSingle(content: String): BusResponse {
        val headerMap = mutableMapOf<String, String>()
        headerMap["downloader"] = if(ModuleContext.isEinkLauncher()) PlatForm.EINK_LAUNCHER.id.toString() else PlatForm.EINK.id.toString()
        headerMap["device"] = BusReportService.deviceId()
        // Sends content as a single form field named content in a multipart form body.
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("content", content).build()

        return postRequest("/river/single",requestBody, headerMap, 3)

    }

}
