/*
 * Lazily creates and caches one FeedbackService built by ServiceWrapper, with a request
 * interceptor and a network error handler. ossService returns the cached instance and otherwise
 * falls back to the synchronized creator. The creator checks the field again, so concurrent first
 * calls build the service only once.
 */
package com.tencent.calvaza.feedback

import com.tencent.calvaza.network.NetworkErrorHandler
import com.tencent.calvaza.network.interceptor.WRRequestInterceptor

import moai.osslog.upload.ServiceWrapper

import retrofit2.HttpLoggingInterceptor

object FBService {
    private const val TAG = "FBService"
    const val OSS_URL = "https://feedback-log.example"

    private var sFeedbackService: FeedbackService? = null

    @Synchronized
    private fun createOssService(): FeedbackService {
        val current = sFeedbackService
        if (current != null) {
            return current
        }
        val service = ServiceWrapper.createService(HttpLoggingInterceptor.Level.NONE,
            object : NetworkErrorHandler() {
                // For example, OSS_URL followed by "/OssLog?a=1" yields "/OssLog".
                override fun findCgi(url: String): String {
                    // strip the host and the query string
                    return url.replace(OSS_URL, "").split("?")[0]
                }
            }, WRRequestInterceptor(), FeedbackService::class.java) as FeedbackService
        sFeedbackService = service
        return service
    }

    @JvmStatic
    fun ossService(): FeedbackService = sFeedbackService ?: createOssService()

}
