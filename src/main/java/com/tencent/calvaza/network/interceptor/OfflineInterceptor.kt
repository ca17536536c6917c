/*
 * Marks every outgoing request as offline by adding an offline header with value 1 before passing
 * it on.
 */
package com.tencent.calvaza.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 增加 offline 标识
 */
class OfflineInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder().apply {
            addHeader("offline", "1")
        }
        return chain.proceed(builder.build())
    }

}
