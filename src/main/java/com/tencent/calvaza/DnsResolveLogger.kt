/*
 * Turns a finished DNS lookup into a DNS speed entry in WRBusCollect, recording the host, the
 * elapsed time, the lookup source and the returned addresses.
 */
package com.tencent.calvaza

import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.component.httpdns.DnsType
import com.tencent.wrbus.pb.WrSpeedTypeOuterClass
import java.net.InetAddress

// dns解析日志
object DnsResolveLogger: (com.tencent.calvaza.component.httpdns.DnsType, String, List<InetAddress>, Long) -> Unit {
    override fun invoke(type: DnsType, host: String, inetAddresses: List<InetAddress>, time: Long) {

        val hostAddress = inetAddresses.joinToString(",") { it.hostAddress }
        when(type) {
            // Only SYSTEM, HTTP and FALLBACK_TO_SYSTEM lookups are recorded; any other DnsType
            // falls into the empty else branch.
            DnsType.SYSTEM, DnsType.HTTP, DnsType.FALLBACK_TO_SYSTEM -> {
                // HTTP maps to httpDns, while SYSTEM and FALLBACK_TO_SYSTEM both map to system, so
                // the log cannot tell those two apart.
                val typeStr = when(type) {
                    DnsType.HTTP -> {
                        "httpDns"
                    }
                    else -> {
                        "system"
                    }
                }
                WRBusCollect.logSpeed(
                    WrSpeedTypeOuterClass.WrSpeedType.wr_speed_type_dns,
                    host, // 目标(主机名或IP)
                    time, // 总共耗时
                    logSessionKey,
                    0, // 结果，成功或失败
                    "type=$typeStr&ret=" + inetAddresses.joinToString(",") { it.hostAddress } // 额外信息
                )
            }
            else -> {
                // do nothing
            }
        }
    }

}
