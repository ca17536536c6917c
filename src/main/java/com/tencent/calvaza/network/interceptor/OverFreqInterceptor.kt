/*
 * Keeps a rolling log of recent requests to the two app hosts and reports, once, which path and
 * URL were hit most. intercept records each request through recordUrl before passing it on, and
 * report summarises the log for recordUrlBusAction. The on/off flag is shared by all instances
 * while each instance keeps its own log, so one report switches recording off everywhere.
 */
package com.tencent.calvaza.network.interceptor

import android.util.Log
import com.tencent.calvaza.easylog.ELog
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class OverFreqInterceptor : Interceptor {

    companion object {
        private val needRecordUrl: AtomicBoolean = AtomicBoolean(true)
        var recordUrlCount = 300
            set(value) {
                // A non-positive value keeps the old count and turns recording off; for example,
                // setting 0 leaves the count at 300 but stops recordUrl.
                if (value > 0) field = value else needRecordUrl.set(false)
            }
        var recordUrlBusAction: ((recentUrlRes: RecentUrlRes) -> Unit)? = null
    }
    private val recentRequestList = LinkedBlockingDeque<RecentUrl>()
    private val CALVAZA_HOST = "api.bookapp.example"

    private val CALVAZA_TEST_HOST = "test.bookapp.example"
    private val TAG = "OverFreqInterceptor"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        recordUrl(request)
        return chain.proceed(request)
    }


    fun recordUrl(request: Request) {
        try {
            if (needRecordUrl.get()) {
                val host = request.url().host()
                if (host == CALVAZA_HOST || host == CALVAZA_TEST_HOST) {
                    // One oldest entry is dropped per add, so with an unchanged count the log
                    // holds at most recordUrlCount entries.
                    if (recentRequestList.size >= recordUrlCount) {
                        recentRequestList.removeFirst()
                    }
                    val recentUrl = RecentUrl(request.url().url().path, request.url().url().toString(), System.currentTimeMillis())
                    recentRequestList.addLast(recentUrl)
                }
            }
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "recordUrl fail", e)
        }
    }

    fun report() {
        try {
            // The flag flips before the size check, so even an empty log ends recording without a
            // callback, and later calls do nothing.
            if (needRecordUrl.compareAndSet(true, false) && recentRequestList.size != 0) {
                // Time from oldest to newest entry; for example, entries at 1000 and 61000 give
                // 60000 ms.
                val costTime = recentRequestList.last.time- recentRequestList.first.time
                val mostUrl = recentRequestList.groupBy {
                    it.url
                }.map {
                    Pair(it.key, it.value.size)
                }.sortedByDescending { it.second }.getOrNull(0)

                val mostPath = recentRequestList.groupBy {
                    it.path
                }.map {
                    Pair(it.key, it.value.size)
                }.sortedByDescending { it.second }.getOrNull(0)


                ELog.log(Log.INFO, TAG, "report ${mostPath?.first} ${mostPath?.second} ${mostUrl?.first} ${mostUrl?.second}" +
                        " $costTime")
                recordUrlBusAction?.invoke(RecentUrlRes(mostPath?.first ?: "", mostPath?.second ?: 0,
                        mostUrl?.first ?: "", mostUrl?.second ?: 0, costTime))
            }
        } catch (e: Exception) {
            ELog.log(Log.ERROR, TAG, "report fail", e)
        }
    }

    class RecentUrlRes(val mostPath: String, val mostPathCount: Int, val mostUrl: String,val mostUrlCount: Int,val costTime: Long)

    class RecentUrl(val path: String,val url: String,val time: Long)
}
