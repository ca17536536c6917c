/*
 * Times the DNS, TCP connect and TLS phases of each OkHttp call, and counts connect failures. Each
 * start callback stores a timestamp under the call's hashCode(). The matching end callback removes
 * it and adds the elapsed milliseconds to a running total for that domain, IP or host. When a
 * total's sample count passes its threshold, the cumulative sum and count go to the constructor
 * hook, and the threshold moves forward by one batch.
 */
package com.tencent.calvaza.network

import android.content.Context
import android.util.Log
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.component.httpdns.Statistics
import com.tencent.calvaza.component.network.NetworkConnectivity
import com.tencent.calvaza.easylog.ELog
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol

/**
 * 记录网路诊断一些相关事件信息
 */
class NetworkLogEventListener(
        val context: Context,
        val statistics: Statistics,
        val onDnsEnd: (host: String, time: Long, count: Int) -> Unit,
        val onConnectEnd: (host: String, time: Long, count: Int) -> Unit,
        val onTlsEnd: (host: String, time: Long, count: Int) -> Unit,
        val onConnectFail: (host: String, count: Int) -> Unit
) : EventListener() {

    /**
     * A listener on the application's context that only logs: it keeps its own connect
     * statistics and reports the batched times to no hook.
     */
    constructor() : this(
        ModuleContext.app.context,
        Statistics(),
        { _, _, _ -> },
        { _, _, _ -> },
        { _, _, _ -> },
        { _, _ -> },
    )

    /**
     * Pending start times keyed by call.hashCode(). An entry leaves only through its matching end
     * callback or through connectFailed.
     */
    private val mConnectSet = ConcurrentHashMap<Int, Long>()
    private val mTlsConnectSet = ConcurrentHashMap<Int, Long>()
    private val mDnsSet = ConcurrentHashMap<Int, Long>()

    /**
     * Running connect-failure counts per URL host, each with its next report threshold.
     */
    private val hostConnectFailStatistics: ConcurrentHashMap<String, CountStatistic> = ConcurrentHashMap<String, CountStatistic>()
    private val connectStatistic: ConcurrentHashMap<String, TimeStatistic> = ConcurrentHashMap<String, TimeStatistic>()
    private val dnsStatistics: ConcurrentHashMap<String, TimeStatistic> = ConcurrentHashMap<String, TimeStatistic>()
    private val tlsStatistics: ConcurrentHashMap<String, TimeStatistic> = ConcurrentHashMap<String, TimeStatistic>()

    /**
     * Samples per report for the timing maps; issueBatchCount plays the same role for failure
     * counts.
     */
    private val connectSpeedBatchCount = 40
    private val issueBatchCount = 6

    /**
     * Adds one elapsed time to map[host]. The first sample only creates the entry, with
     * total=time, count=1 and nextReport=batchCount, so it never reports. If another thread
     * inserts first, putIfAbsent returns that thread's entry, and this sample is added to it
     * instead.
     */
    private fun doOnEnd(start: Long,
                        host: String,
                        batchCount: Int = connectSpeedBatchCount,
                        map: ConcurrentHashMap<String, TimeStatistic>,
                        report: (host: String, time: Long, count: Int) -> Unit
    ) {
        val current = System.currentTimeMillis()
        val time = current - start
        val statistic = map[host]
        if (statistic == null) {
            map.putIfAbsent(host, TimeStatistic(AtomicLong(time), AtomicInteger(1), AtomicInteger(batchCount)))?.run {
                total.addAndGet(time)
                count.incrementAndGet()
            }
        } else {
            val sum = statistic.total.addAndGet(time)
            val count = statistic.count.incrementAndGet()
            val next = statistic.nextReport.get()
            // With batchCount 40, the 41st sample makes count 41 > 40, and the CAS moves
            // nextReport to 81. The hook then gets the sum of all 41 samples; the next report
            // comes at 82. The CAS lets one thread report per crossing, and the totals are never
            // reset.
            if (count > next && statistic.nextReport.compareAndSet(next, batchCount + count)) {
                report(host, sum, count)
            }
        }
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        // Connect timings are grouped by the resolved IP, not by the host name.
        val ip = inetSocketAddress.address.hostAddress

        mConnectSet.remove(call.hashCode())?.let {
            doOnEnd(it, ip, connectSpeedBatchCount, connectStatistic, onConnectEnd)
        }

        statistics.connectSuccess(ip)
    }

    /**
     * All three pending timestamps for this call are dropped so that a stale start time is not
     * left behind.
     */
    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        mConnectSet.remove(call.hashCode())
        mTlsConnectSet.remove(call.hashCode())
        mDnsSet.remove(call.hashCode())
        // Failures are logged and counted only while the device reports a connected network.
        if (NetworkConnectivity.of(context).getNetworkState().isConnected) {
            val ip = inetSocketAddress.address.hostAddress
            ELog.log(Log.ERROR, "NetworkLog", "connect failed: ip=$ip, url=${call.request().url()};${ioe.message}")

            statistics.connectFail(ip)

            // The statistics object receives the IP, but the failure batching is grouped by URL
            // host.
            val host = call.request().url().host()
            val statistic = hostConnectFailStatistics[host]
            if (statistic == null) {
                // The first failure starts the count at 1, so a report fires at the 7th failure
                // (threshold 6) and again at the 14th.
                hostConnectFailStatistics.putIfAbsent(host, CountStatistic(AtomicInteger(1), AtomicInteger(issueBatchCount)))?.run {
                    count.incrementAndGet()
                }
            } else {
                val count = statistic.count.incrementAndGet()
                val next = statistic.nextReport.get()
                if (count > next && statistic.nextReport.compareAndSet(next, issueBatchCount + count)) {
                    onConnectFail(host, count)
                }
            }
        }
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        mConnectSet[call.hashCode()] = System.currentTimeMillis()
    }

    /**
     * DNS timings are grouped by the domain name being resolved.
     */
    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        mDnsSet.remove(call.hashCode())?.let {
            doOnEnd(it, domainName, connectSpeedBatchCount, dnsStatistics, onDnsEnd)
        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        mDnsSet[call.hashCode()] = System.currentTimeMillis()
    }

    /**
     * TLS timings are grouped by the request URL host.
     */
    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        val host = call.request().url().host()
        mTlsConnectSet.remove(call.hashCode())?.let {
            doOnEnd(it, host, connectSpeedBatchCount, tlsStatistics, onTlsEnd)
        }
    }

    override fun secureConnectStart(call: Call) {
        mTlsConnectSet[call.hashCode()] = System.currentTimeMillis()
    }

}
