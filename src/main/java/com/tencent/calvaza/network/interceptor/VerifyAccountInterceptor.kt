/*
 * Adds captcha ticket and random-string headers to each request when both hooks return non-empty
 * values; otherwise the request passes through unchanged.
 */
package com.tencent.calvaza.network.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class VerifyAccountInterceptor : Interceptor {

    companion object {

        /**
         * Both hooks default to empty strings, so no captcha headers are sent until the module
         * replaces them.
         */
        internal var captchaTicket: () -> String = { "" }

        internal var captchaRandStr: () -> String = {
            ""
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        var response: Response
        val request = chain.request()

        val ticket = captchaTicket.invoke()
        val randStr = captchaRandStr.invoke()

        if (ticket.isNotEmpty() && randStr.isNotEmpty()) {
            // 若存在验证码防劫持，加一些验证码信息到header上
            val newRequest = chain.request().newBuilder()
                    .apply {
                        addHeader("wr_ticket", ticket)
                        addHeader("wr_randstr", randStr)
                    }
                    .build()
            response = chain.proceed(newRequest)
        }else {
            response = chain.proceed(request)
        }

        return response
    }

}
