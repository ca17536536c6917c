package com.tencent.calvaza.component.httpdns

import android.content.Context
import android.util.Log
import com.tencent.calvaza.modulecontext.ModuleContext
import java.net.InetAddress
import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.OkHttpClient
import java.io.IOException
import okhttp3.Request

interface HttpDns: Dns {
    class Builder(val context: Context) {
        /** A builder on the application's context. */
        constructor() : this(ModuleContext.app.context)

        /**
         * Filled only through addLocalDns.
         */
        internal var localDnsMap: MutableMap<String, MutableSet<String>> = mutableMapOf()
        var kvStorage: KVStorage? = null
        var requestHttpClientBuilder: OkHttpClient.Builder? = null
        var callback: Callback? = null
        var hostNameFilter: HostNameFilter? = null
        /** Orders each answer; null sorts by the connect statistics. */
        var ipSorter: ((List<InetAddress>, Statistics) -> List<InetAddress>)? = null
        var statistics: Statistics = Statistics(3 * 60 * 1000)

        /** Where the statistics come from when set: it replaces [statistics] at [build]. */
        var getStatistics: (() -> Statistics)? = null

        /** Seconds an address that failed to connect stays out of the answers; 0 keeps the statistics' own. */
        var retryIpBlackTime: Long = 0

        /** Resolve every host with the system resolver, never over HTTP. */
        var forceLocalDns: Boolean = false

        /** Log what HttpDns does (to the log, when no callback is set). */
        var debug: Boolean = false

        /** Keep IPv6 addresses in the answers; false answers IPv4 addresses only (unless there are none). */
        var supportIpV6: Boolean = true

        /**
         * The listener of the connections made to the addresses answered. HttpDns itself makes
         * none for the app: the app's OkHttp client reports to it (see the network package's
         * HttpEventListener), and the connect statistics it records are the ones HttpDns sorts by.
         */
        var networkEventListener: EventListener? = null

        /**
         * The DNSPod enterprise account (id and key). The resolving requests here use the plain
         * free form (dn and ttl over a BGP address), so the account is only kept for the caller.
         */
        var dnpodId: Int = 0
        var dnpodKey: String = ""
        fun addLocalDns(hostName: String, ip: String) {
            // The set is created on the first IP for a host, so a repeated IP is kept once.
            val set = localDnsMap[hostName] ?: mutableSetOf<String>().also {
                localDnsMap[hostName] = it
            }
            set.add(ip)
        }
        internal fun create(): HttpDns {
            return HttpDnsImpl(this)
        }

        /** Applies the settings above (statistics, black time, local resolving, logging) and makes the HttpDns. */
        fun build(): HttpDns {
            getStatistics?.let { statistics = it() }
            if (retryIpBlackTime > 0) {
                statistics.blackTime = retryIpBlackTime * 1000
            }
            if (forceLocalDns) {
                hostNameFilter = FILTER_NONE
            }
            if (debug && callback == null) {
                callback = LogCallback
            }
            return create()
        }
    }

    val statistic: Statistics

    interface Callback {
        /**
         * The default empty bodies mean an implementer must override only onResolveDns.
         */
        fun error(tag: String, msg: String, throwable: Throwable? = null) {}
        fun debug(tag: String, msg: String) {}
        fun info(tag: String, msg: String) {}

        /**
         * @param type DNS 解析的类型
         * @param host 被解析的 host
         * @param inetAddresses DNS 解析结果
         * @param cost 解析耗时
         */
        fun onResolveDns(type: DnsType, host: String, inetAddresses: List<InetAddress>, cost: Long)
    }

    interface HostNameFilter {
        fun filter(hostName: String): Boolean
    }

    interface InetAddressSorter {
        fun sort(ipList: List<InetAddress>, statistics: Statistics): List<InetAddress>
    }

    fun release()

    /** The callback a debug builder logs through when none is set. */
    object LogCallback : Callback {
        override fun error(tag: String, msg: String, throwable: Throwable?) {
            Log.e(tag, msg, throwable)
        }

        override fun debug(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        override fun info(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        override fun onResolveDns(type: DnsType, host: String, inetAddresses: List<InetAddress>, cost: Long) {
            Log.d(TAG, "resolve $host by $type in ${cost}ms: $inetAddresses")
        }
    }

    companion object {
        // The block sets up the builder before HttpDnsImpl is built from it.
        fun create(context: Context, block: Builder.() -> Unit): HttpDns {
            val builder = Builder(context)
            block(builder)
            return builder.create()
        }
    }
}

/**
 * Runs HttpDns's own plain GET requests (the BGP IP list and the resolving requests) on the
 * client given, which resolves through the system DNS. [request] answers the body as text, or
 * null when the request fails or the server answers with an error status; failures go to the
 * callback's error log.
 */
internal class RequestManager(
    private val client: OkHttpClient,
    private val callback: HttpDns.Callback?,
) {
    fun request(url: String): String? {
        val request = Request.Builder().url(url).get().build()
        return try {
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    callback?.error(TAG, "request failed, url: $url, code: ${response.code()}")
                    null
                } else {
                    response.body()?.string()
                }
            }
        } catch (e: IOException) {
            callback?.error(TAG, "request failed, url: $url", e)
            null
        } catch (e: IllegalArgumentException) {
            callback?.error(TAG, "bad url: $url", e)
            null
        }
    }
}

internal const val TAG = "HttpDns"

/** Every host name goes through HTTP DNS. */
internal val FILTER_ALL: HttpDns.HostNameFilter = object : HttpDns.HostNameFilter {
    override fun filter(hostName: String): Boolean = true
}

/** No host name goes through HTTP DNS: everything resolves with the system resolver. */
internal val FILTER_NONE: HttpDns.HostNameFilter = object : HttpDns.HostNameFilter {
    override fun filter(hostName: String): Boolean = false
}

/**
 * The default sorter: addresses in the black house go last, the others by how connecting to them
 * went (more successes than failures first); equal ones keep their order.
 */
internal val ipSortByConnectionStatistic: HttpDns.InetAddressSorter = object : HttpDns.InetAddressSorter {
    override fun sort(ipList: List<InetAddress>, statistics: Statistics): List<InetAddress> {
        return ipList.sortedWith(compareBy<InetAddress> { statistics.isInBlackHouse(it.hostAddress) }
            .thenByDescending {
                val info = statistics.connectInfo(it.hostAddress)
                info.successCount - info.failCount
            })
    }
}

private val IPV4 = Regex("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$")

/**
 * Whether the text is a literal IP address: a dotted IPv4 address, or an IPv6 address (hex
 * groups with colons, at least two colons).
 */
internal fun String.isIp(): Boolean {
    val text = trim()
    if (IPV4.matches(text)) return true
    return text.count { it == ':' } >= 2 && text.all { it == ':' || it == '.' || it.isDigit() || it.lowercaseChar() in 'a'..'f' }
}
