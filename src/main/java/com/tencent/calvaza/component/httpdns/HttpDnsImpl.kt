/*
 * Resolves host names by trying, in order, a host filter, a proxy check, a fixed local map, a
 * time-limited cache, an HTTP query to an address from Bgp, and finally system DNS. Every path
 * ends in postProcessingLookup, which sorts the addresses and reports the source and elapsed time.
 * Blocking lookup calls and background coroutines share the cache and the per-host job map. A
 * connectivity collector clears the cache and statistics on each network state change. Calling
 * release stops that collector and any background work.
 */
package com.tencent.calvaza.component.httpdns

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import com.tencent.calvaza.component.httpdns.HttpDns.Callback
import com.tencent.calvaza.component.httpdns.HttpDns.HostNameFilter
import com.tencent.calvaza.component.httpdns.HttpDns.InetAddressSorter
import com.tencent.calvaza.component.network.NetworkConnectivity
import java.net.Inet6Address
import java.net.InetAddress
import java.net.Proxy
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Dns
import okhttp3.OkHttpClient

internal class HttpDnsImpl(builder: HttpDns.Builder) : HttpDns {

    private val context: Context = builder.context.applicationContext

    private val localDnsMap: Map<String, Set<String>> = builder.localDnsMap

    private val statistics: Statistics = builder.statistics

    private val hostNameFilter: HostNameFilter = builder.hostNameFilter ?: FILTER_ALL

    /**
     * Without a builder sorter, addresses are ordered by ipSortByConnectionStatistic.
     */
    private val ipSorter: InetAddressSorter = builder.ipSorter?.let { sort ->
        object : InetAddressSorter {
            override fun sort(ipList: List<InetAddress>, statistics: Statistics): List<InetAddress> = sort(ipList, statistics)
        }
    } ?: ipSortByConnectionStatistic

    private val supportIpV6: Boolean = builder.supportIpV6

    internal val callback: Callback? = builder.callback

    /**
     * A builder client is forced onto system DNS, so the resolver's own requests are not resolved
     * through this resolver; the default client uses 3 s connect, 5 s read and no proxy.
     */
    private val requestClient = builder.requestHttpClientBuilder
        ?.dns(Dns.SYSTEM)
        ?.build()
        ?: OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .proxy(Proxy.NO_PROXY)
            .build()

    private val kvStorage = builder.kvStorage ?: object : KVStorage {
        private val sp = context.getSharedPreferences("wr_component_httpdns", Context.MODE_PRIVATE)
        override fun reader(): SharedPreferences = sp
        override fun editor(): SharedPreferences.Editor = sp.edit()
    }

    private val coroutineExceptionHandler = HttpDnsExceptionHandler(CoroutineExceptionHandler, this)

    /**
     * SupervisorJob keeps one failed child from cancelling the collector and other jobs; failures
     * go to the exception handler.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler)

    private val requestManager = RequestManager(requestClient, callback)

    private val bgp = Bgp(kvStorage, requestManager, callback, scope)

    private val caches = ConcurrentHashMap<String /* hostname */, DnsItem>()

    /**
     * Holds at most one pending request per host, so concurrent lookups of the same host share a
     * single HTTP query.
     */
    private val requestJobs = ConcurrentHashMap<String /* hostname */, Deferred<DnsItem?>>()

    init {
        // 网络状态变化时清空统计和缓存
        scope.launch {
            // Runs for every emitted connectivity state; pending jobs in requestJobs are left
            // alone.
            NetworkConnectivity.of(context).stateFlow().collectLatest {
                statistics.release()
                caches.clear()
            }
        }
    }

    private fun doRequest(host: String): DnsItem? {
        return (bgp.getBgpIp() ?: return null)
        .let { "http://$it/d?dn=$host&ttl=1" }
        .let {
            requestManager.request(it)
        }
        ?.let { str ->
            if (str.isBlank()) return@let null

            str.split(",").let { s ->
                if (s.size != 2) return@let null

                val resultAddrStr = s[0]
                val ttl = s[1]

                if (resultAddrStr.isBlank()) return@let null

                val ipList = resultAddrStr.split(";")
                    .filter { ip -> ip.isIp() }
                if (ipList.isEmpty()) return@let null

                // ttl 单位为秒，解析失败时默认 600 秒
                val expireTime = SystemClock.elapsedRealtime() +
                        (ttl.toLongOrNull() ?: 600L) * 1000

                DnsItem(ipList, expireTime).also {
                    caches[host] = it
                }
            }
        }
    }

    /**
     * The job is created lazily, so it starts only when awaited. If another caller stores a job
     * first, putIfAbsent returns it; this never-started job is cancelled and the stored one is
     * awaited. The two-argument remove drops a host's entry only while it still maps to that job.
     */
    private suspend fun joinPreviousOrRequest(host: String) = (requestJobs[host]
        ?: scope.async(start = CoroutineStart.LAZY) {
            //解析前先检查一下缓存是否已经更新了
            //由于会延迟启动，所以缓存可能在延迟期间已经更新过了
            val dnsItem = caches[host]
            // Refreshes when there is no entry or fewer than 5000 ms remain; otherwise the newer
            // cached item is returned without a request.
            if (dnsItem == null || dnsItem.expireTime - SystemClock.elapsedRealtime() < 5000L) {
                doRequest(host)
            } else {
                dnsItem
            }
        }.apply {
            invokeOnCompletion { requestJobs.remove(host, this) }
        }.let {
            requestJobs.putIfAbsent(host, it)?.apply {
                it.cancel()
            } ?: it
        }).await()

    private fun postProcessingLookup(ret: List<InetAddress>, type: DnsType, hostname: String, start: Long): List<InetAddress> {
        // Without IPv6 support, IPv6 addresses are dropped unless they are all there is.
        val addresses = if (supportIpV6) ret else ret.filter { it !is Inet6Address }.ifEmpty { ret }
        // The elapsed time passed to the callback is measured from the start of lookup.
        return ipSorter.sort(addresses, statistics).also {
            callback?.onResolveDns(type, hostname, it, SystemClock.elapsedRealtime() - start)
        }
    }

    override val statistic: Statistics
        get() = statistics

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        val start = SystemClock.elapsedRealtime()

        // 是否被过滤
        if (!hostNameFilter.filter(hostname)) {
            // Hosts rejected by the filter are always resolved by system DNS.
            return postProcessingLookup(Dns.SYSTEM.lookup(hostname), DnsType.SYSTEM, hostname, start)
        }

        // 检查是否设置了代理
        val hasProxy = System.getProperty("http.proxyHost") != null && System.getProperty("http.proxyPort") != null
        if (hasProxy) return postProcessingLookup(Dns.SYSTEM.lookup(hostname), DnsType.SYSTEM, hostname, start)

        // 是否命中强制规则
        localDnsMap[hostname]
            ?.mapNotNull { runCatching { InetAddress.getByName(it) }.getOrNull() }
            ?.let { return postProcessingLookup(it, DnsType.LOCAL, hostname, start) }

        var isFromCache = false

        // A fresh cache entry is returned at once. With, say, 3000 ms left, a background refresh
        // is also launched. A missing or expired entry makes the calling thread block until the
        // shared request finishes.
        val dnsItem = caches[hostname]
            ?.takeIf { it.expireTime - start > 0 } // 缓存未过期
            ?.also {
                // 即将过期时在后台提前解析
                if (it.expireTime - start < 5000L) {
                    scope.launch { joinPreviousOrRequest(hostname) }
                }
                isFromCache = true
            }
            ?: runBlocking { joinPreviousOrRequest(hostname) }

        // Addresses that statistics places in its black house are skipped. If none remain, no item
        // was found, or none parse, lookup falls through to system DNS.
        dnsItem?.ipList
            ?.filter { !statistics.isInBlackHouse(it) }
            ?.mapNotNull { runCatching { InetAddress.getByName(it) }.getOrNull() }
            ?.takeIf { it.isNotEmpty() }
            ?.let { result -> return postProcessingLookup(result, if (isFromCache) DnsType.CACHE else DnsType.HTTP, hostname, start) }

        // System DNS may throw UnknownHostException here, which lookup declares.
        return postProcessingLookup(Dns.SYSTEM.lookup(hostname), DnsType.FALLBACK_TO_SYSTEM, hostname, start)
    }

    /**
     * Cancelling first stops the connectivity collector, so it cannot race the clearing that
     * follows.
     */
    override fun release() {
        scope.cancel()
        caches.clear()
        statistics.release()
    }

}
