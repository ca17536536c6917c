package com.tencent.calvaza.component.httpdns

import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * How connecting to each IP went: successes and failures per address (the sorter puts the ones
 * that work best first), and a "black house" that keeps an address out of the DNS answers for
 * [blackTime] ms after it failed. The on* hooks are where the app reports DNS, connect and TLS
 * times and connect failures.
 */
class Statistics @JvmOverloads constructor(var blackTime: Long = DEFAULT_BLACK_TIME) {

    constructor(blackTime: Int) : this(blackTime.toLong())

    class ConnectInfo {
        private val success = AtomicInteger()
        private val fail = AtomicInteger()
        internal val lastFailTime = AtomicLong()

        val successCount: Int get() = success.get()
        val failCount: Int get() = fail.get()

        internal fun succeeded() {
            success.incrementAndGet()
            // Working again: out of the black house.
            lastFailTime.set(0)
        }

        internal fun failed(now: Long) {
            fail.incrementAndGet()
            lastFailTime.set(now)
        }
    }

    private val infos = ConcurrentHashMap<String, ConnectInfo>()

    var onResolveDns: ((dnsType: DnsType, host: String, ips: List<InetAddress>, time: Long) -> Unit)? = null
    var onConnectEnd: ((ip: String, costTime: Long, statusCode: Int) -> Unit)? = null
    var onDnsEnd: ((ip: String, costTime: Long, statusCode: Int) -> Unit)? = null
    var onTlsEnd: ((ip: String, costTime: Long, statusCode: Int) -> Unit)? = null
    var onIpConnectFail: ((host: String, port: Int, reType: Int) -> Unit)? = null
    var onHostConnectFail: ((host: String, reType: Int) -> Unit)? = null

    private fun info(ip: String): ConnectInfo =
        infos[ip] ?: ConnectInfo().let { infos.putIfAbsent(ip, it) ?: it }

    /** The counts for the address (zero for one never tried). */
    fun connectInfo(ip: String?): ConnectInfo = if (ip == null) ConnectInfo() else info(ip)

    fun connectSuccess(ip: String?) {
        if (ip != null) info(ip).succeeded()
    }

    fun connectFail(ip: String?) {
        if (ip != null) info(ip).failed(System.currentTimeMillis())
    }

    /** True while the address failed less than [blackTime] ms ago. */
    fun isInBlackHouse(ip: String?): Boolean {
        val info = ip?.let { infos[it] } ?: return false
        val failedAt = info.lastFailTime.get()
        return failedAt > 0 && System.currentTimeMillis() - failedAt < blackTime
    }

    /** Forgets every address. */
    fun release() {
        infos.clear()
    }

    companion object {
        const val DEFAULT_BLACK_TIME: Long = 3 * 60 * 1000L
    }
}
