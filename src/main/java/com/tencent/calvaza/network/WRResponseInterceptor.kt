/*
 * Inspects each response after the rest of the chain has run. On Wi-Fi it stores the AppClientIP
 * header; it also stores the clock offset from OkHttp-Received-Millis, and it reports the path,
 * status and duration. Both stored values live in the multi-process httpdns2 preferences and are
 * written only when they change. Failures in the offset and report steps are caught, so the
 * response is still returned.
 */
package com.tencent.calvaza.network

import android.content.Context.MODE_MULTI_PROCESS
import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.receiver.NetworkChangeReceiver
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class WRResponseInterceptor : Interceptor {
    private val TAG = javaClass.simpleName

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // Taken before proceed, so the reported duration covers the whole downstream chain.
        val start = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        if (response != null && NetworkChangeReceiver.IS_WIFI) {
            response.headers().get("AppClientIP")?.let {
                val preferences = WRApplicationContext.sharedInstance().getSharedPreferences("httpdns2", MODE_MULTI_PROCESS)
                // Compared with the stored value, so the write and the log happen only when the
                // address differs.
                if (it != preferences.getString("ip", null)) {
                    preferences.edit().putString("ip", it).apply()
                    WRLog.dns(Log.INFO, TAG, "outgoing address changed to %s", it)
                }
            }
        }
        try {
            response?.headers()?.get("OkHttp-Received-Millis")?.let {
                // Received time minus now; a non-numeric header throws in toLong and is caught
                // below.
                val timeDiff = it.toLong() - System.currentTimeMillis()
                val preferences = WRApplicationContext.sharedInstance().getSharedPreferences("httpdns2", MODE_MULTI_PROCESS)
                // Rewrites only when the offset moves more than a second from the stored one. With
                // 0 stored and a new offset of -1500, the difference is 1500 > 1000, so -1500 is
                // saved.
                if (Math.abs(timeDiff - preferences.getLong("timeDiff", 0)) > 1000) {
                    preferences.edit().putLong("timeDiff", timeDiff).apply()
                    WRLog.dns(Log.INFO, TAG, "timeDifference changed to %d", timeDiff)
                }
            }
        } catch (e: Exception) {
            // time difference is best effort only
        }

        try {
            OsslogCollect.logNetworkResponse(findCgi(chain.request().url().toString()), response.code(), 0, System.currentTimeMillis() - start)
        } catch (e: Exception) {
            // response logging is best effort only
        }
        return response
    }

    /**
     * Removes the base URL text and keeps the part before the first ?, so the base followed by
     * book/info?id=1 yields book/info. An empty remainder leaves no element, so indexing throws
     * and the caller's catch skips the report.
     */
    protected fun findCgi(url: String): String {
        val cgiWithoutPath = url.replace(WRService.urlFactory.baseUrl().toString(), "")
        val cgiParams = cgiWithoutPath.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return cgiParams[0]
    }
}
