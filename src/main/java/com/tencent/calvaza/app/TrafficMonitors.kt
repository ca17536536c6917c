/*
 * Installs the byte-counting stream handlers and later turns their per-network, per-host records
 * into log lines and two totals. initTrafficMonitor must run first so the handlers feed
 * KVTrafficMonitor records, and logTrafficMonitor then reads them all, sums them as Wi-Fi or
 * mobile and clears them.
 */
package com.tencent.calvaza.app

import android.util.Log
import com.google.common.base.Splitter
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.model.kvDomain.KVTrafficMonitor
import com.tencent.calvaza.util.ThreeData
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.traffic.TrafficMonitor

object TrafficMonitors {
    private val TAG = "TrafficMonitors"

    fun initTrafficMonitor() {
        TrafficMonitor.config().verbose(false)
        TrafficMonitor.config().apply {
            TrafficMonitor.config().applicationContext(WRApplicationContext.sharedInstance())
                    .addInputStreamHandlerFactory { TrafficInputHandler() }
                    .addOutputStreamHandlerFactory { TrafficOutputHandler }
        }
        TrafficMonitor.install()
    }

    fun logTrafficMonitor() {
        try {
            val kvTrafficMonitor = KVTrafficMonitor("")
            val records = kvTrafficMonitor.toHashMap()

            var wifiTraffic = 0f
            var mobileTraffic = 0f
            records.forEach {
                val (key, traffic, isWifi) = mapToData(it)
                if (key.isNotBlank()) {
                    WRLog.trafficLog(TAG, "$key:$traffic")
                    if (isWifi) {
                        wifiTraffic += traffic
                    } else {
                        mobileTraffic += traffic
                    }
                }
            }
            // Totals are cut down to whole megabytes, so 0.9 MB is logged as 0.
            OsslogDefine.NetworkVerb.logNetworkTraffic(wifiTraffic.toLong(), true)
            OsslogDefine.NetworkVerb.logNetworkTraffic(mobileTraffic.toLong(), false)
            // Clearing comes last, so an exception thrown earlier leaves the records in place for
            // the next call.
            kvTrafficMonitor.clearDB()
        } catch (throwable: Throwable) {
            WRLog.log(Log.ERROR, TAG, "logTrafficMonitor failed", throwable)
        }
    }

    // Record keys end with "<networkType>:<host>"; values are byte counts, reported in MB.
    private fun mapToData(it: Map.Entry<String, String>): ThreeData<String, Float, Boolean> {
        // Only the last underscore-separated piece is kept, so an underscore inside a host leaves
        // just its tail. A value of "2097152" gives 2097152 / 1024 / 1024 = 2.0 MB, and a
        // non-numeric value counts as 0.
        val origin = Splitter.on("_").trimResults().omitEmptyStrings().split(it.key)
        val key = origin.lastOrNull() ?: ""
        val traffic = ((it.value.toLongOrNull() ?: 0L) / 1024f) / 1024f
        // Any network type that does not start with "wifi" is counted as mobile.
        val isWifi = key.startsWith("wifi")
        return ThreeData(key, traffic, isWifi)
    }

    internal fun host2key(host: String): String {
        // Keeps the first non-empty piece before a slash, so "cdn.host/a/b" gives "cdn.host", and
        // an empty or all-slash host gives an empty string.
        val hosts = Splitter.on('/').trimResults().omitEmptyStrings().splitToList(host)
        return hosts.firstOrNull() ?: ""
    }
}
