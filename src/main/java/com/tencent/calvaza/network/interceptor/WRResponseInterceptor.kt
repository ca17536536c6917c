/*
 * Processes each HTTP response to record side data and sometimes follow one redirect. After the
 * request proceeds, it stores the AppClientIP header and a received-time offset in the "httpdns2"
 * preferences. It then passes the URL path, status code and elapsed time to logNetworkResponse.
 * Under the conditions checked last, it reissues the request to the Location target.
 */
package com.tencent.calvaza.network.interceptor

import android.content.Context.MODE_MULTI_PROCESS
import android.util.Log
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.network.NetworkModule
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkType
import com.tencent.calvaza.networkutil.NetworkUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpMethod

class WRResponseInterceptor: Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val startTime = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        // The IP header is recorded only while the active network is Wi-Fi.
        if (NetworkUtil.getNetworkType() == NetworkType.WIFI) {
            val ip = response.headers()["AppClientIP"]
            if (ip != null) {
                val preferences = ModuleContext.app.context.getSharedPreferences("httpdns2", MODE_MULTI_PROCESS)
                if (ip != preferences.getString("ip", null)) {
                    preferences.edit().putString("ip", ip).apply()
                    ELog.dnsLog(Log.INFO, TAG, "outgoing address changed to $ip")
                }
            }
        }
        try {
            // A missing header skips the block; a non-numeric value makes toLong throw, and the
            // catch below drops it without failing the request.
            response.headers()["OkHttp-Received-Millis"]?.toLong()?.let {
                val dif = it - System.currentTimeMillis()
                val preferences = ModuleContext.app.context.getSharedPreferences("httpdns2", MODE_MULTI_PROCESS)
                // The stored offset is replaced only when the new one drifts more than 1000 ms
                // from it, with 0 as the baseline when nothing is stored. Example: stored 200 and
                // new -900 give |-1100| = 1100 > 1000, so -900 is written.
                if (Math.abs(dif - preferences.getLong("timeDiff", 0)) > 1000) {
                    preferences.edit().putLong("timeDiff", dif).apply()
                    ELog.dnsLog(Log.INFO, TAG, "timeDifference changed to $dif")
                }
            }
        } catch (e: Exception) {
            e.toString()
        }

        // Failures in URL handling or in the log callback are swallowed, so logging never changes
        // the returned response.
        try {
            val url = chain.request().url().toString()
            logNetworkResponse(findCgi(url), response.code(), System.currentTimeMillis() - startTime)
        } catch (e: Exception) {
            e.toString()
        }

        try {
            if (response.isRedirect && NetworkModule.serviceEndPoint() == 1 && ChannelConfig.channelId < 0) {
                val location = response.header("Location")
                location?.let {
                    // If Location cannot be resolved against the request URL, the original
                    // response is returned.
                    val url = response.request().url().resolve(it) ?: return response
                    val method = response.request().method()
                    val requestBuilder = response.request().newBuilder()
                    // GET and HEAD keep their method unchanged. Methods that require a body, such
                    // as POST or PUT, resend the same body. Methods that only permit one, such as
                    // DELETE, are sent without a body and lose their body headers.
                    if (HttpMethod.permitsRequestBody(method)) {
                        val maintainBody = HttpMethod.requiresRequestBody(method)
                        val requestBody = if (maintainBody) response.request().body() else null
                        requestBuilder.method(method, requestBody)
                        if (!maintainBody) {
                            requestBuilder.removeHeader("Transfer-Encoding")
                            requestBuilder.removeHeader("Content-Length")
                            requestBuilder.removeHeader("Content-Type")
                        }
                    }
                    return chain.proceed(requestBuilder.url(url).build())
                }
            }
            return response
        } catch (e: Exception) {
            return response
        }
    }

    protected fun findCgi(url: String): String {
        //1. 做截断
        val delimiter = "\\?"
        val h = WRKotlinService.urlFactory.baseUrl().toString()
        val url = url.replace(h, "")
        val cgi: String = url.split(delimiter.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        return cgi
    }
    companion object {
        private val TAG = WRResponseInterceptor::class.java.simpleName
        // Receives (cgi, http code, cost in ms) for each response; does nothing by default
        internal var logNetworkResponse: (String, Int, Long) -> Unit = { _, _, _ -> }
    }
}
