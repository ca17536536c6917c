/*
 * Adds LoginService's captcha ticket and rand string as the wr_ticket and wr_randstr headers when
 * both are non-empty; otherwise the request goes on unchanged. Both values are read again on every
 * request, so a later change in LoginService applies to the next call.
 */
package com.tencent.calvaza.network

import com.tencent.calvaza.account.model.LoginService
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

object VerifyAccountInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val ticket = LoginService.captchaTicket
        val randStr = LoginService.captchaRandStr
        if (ticket.isNotEmpty() && randStr.isNotEmpty()) {
            val builder = chain.request().newBuilder()
            builder.addHeader("wr_ticket", ticket)
            builder.addHeader("wr_randstr", randStr)
            return chain.proceed(builder.build())
        } else {
            return chain.proceed(request)
        }
    }
}
