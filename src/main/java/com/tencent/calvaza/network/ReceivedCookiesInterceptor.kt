package com.tencent.calvaza.network

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the cookies of each response's Set-Cookie headers (name and value; a later one replaces
 * an earlier one of the same name) for [AddCookiesInterceptor] to send back.
 */
class ReceivedCookiesInterceptor(context: Context) : Interceptor {

    private val store = CookieStore(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val headers = response.headers("Set-Cookie")
        if (headers.isNotEmpty()) {
            val received = LinkedHashMap<String, String>()
            for (header in headers) {
                // "name=value; Path=/; HttpOnly": only the first pair is the cookie itself.
                val pair = header.substringBefore(';').trim()
                val index = pair.indexOf('=')
                if (index > 0) {
                    received[pair.substring(0, index).trim()] = pair.substring(index + 1).trim()
                }
            }
            store.save(received)
        }
        return response
    }
}

/** The cookies shared by the two interceptors, in a private SharedPreferences file. */
internal class CookieStore(context: Context) {

    private val sp = context.getSharedPreferences("network_cookies", Context.MODE_PRIVATE)

    fun load(): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        for ((key, value) in sp.all) {
            if (value is String) {
                result[key] = value
            }
        }
        return result
    }

    fun save(cookies: Map<String, String>) {
        val editor = sp.edit()
        for ((name, value) in cookies) {
            editor.putString(name, value)
        }
        editor.apply()
    }
}
