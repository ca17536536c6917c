package com.tencent.calvaza.network

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the cookies the server set earlier (kept by [ReceivedCookiesInterceptor]) with every
 * request, as one Cookie header ("a=1; b=2"). A request that has no stored cookies goes as it is.
 */
class AddCookiesInterceptor(context: Context) : Interceptor {

    private val store = CookieStore(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val cookies = store.load()
        if (cookies.isEmpty()) {
            return chain.proceed(chain.request())
        }
        val request = chain.request().newBuilder()
            .header("Cookie", cookies.entries.joinToString("; ") { "${it.key}=${it.value}" })
            .build()
        return chain.proceed(request)
    }
}
