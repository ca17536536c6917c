package com.tencent.calvaza.component.httpdns

import android.content.Context
import java.net.InetAddress
import okhttp3.Dns
import okhttp3.OkHttpClient

interface HttpDns: Dns {
    class Builder(val context: Context) {
        /**
         * Filled only through addLocalDns.
         */
        internal var localDnsMap: MutableMap<String, MutableSet<String>> = mutableMapOf()
        var kvStorage: KVStorage? = null
        var requestHttpClientBuilder: OkHttpClient.Builder? = null
        var callback: Callback? = null
        var hostNameFilter: HostNameFilter? = null
        var ipSorter: InetAddressSorter? = null
        var statistics: Statistics = Statistics(3 * 60 * 1000)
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

    companion object {
        // The block sets up the builder before HttpDnsImpl is built from it.
        fun create(context: Context, block: Builder.() -> Unit): HttpDns {
            val builder = Builder(context)
            block(builder)
            return builder.create()
        }
    }
}
