/*
 * Orders resolved addresses for connection attempts. It splits them into IPv4 and IPv6 groups,
 * then picks or orders those groups according to the global ipStrategy. Each group is ranked with
 * ModuleInitializer.sortByStatistic using the given Statistics.
 */
package com.tencent.calvaza

import com.tencent.calvaza.component.httpdns.Statistics
import com.tencent.calvaza.feature.network.IpStrategy
import com.tencent.calvaza.feature.network.ipStrategy
import java.net.Inet6Address
import java.net.InetAddress

// ip排序策略
object IpSortingStrategy: (List<InetAddress>, Statistics) -> List<InetAddress> {
    override fun invoke(p1: List<InetAddress>, p2: Statistics): List<InetAddress> {
        // groupBy keys on whether an address is IPv6. A family with no addresses gets no key, so
        // orEmpty turns the missing group into an empty list.
        val groups = p1.groupBy { it is Inet6Address }
        val ipv4List = groups[false].orEmpty()
        val ipv6List = groups[true].orEmpty()
        return when(ipStrategy) {
            // The single-family modes fall back to the other family when the preferred one is
            // empty. For example, a host with only IPv6 addresses still returns them under
            // OnlyIpV4.
            IpStrategy.OnlyIpV4 -> {
                if (ipv4List.size > 0) {
                    ModuleInitializer.sortByStatistic(ipv4List, p2)
                } else {
                    ModuleInitializer.sortByStatistic(ipv6List, p2)
                }
            }
            IpStrategy.OnlyIpV6 -> {
                if (ipv6List.size > 0) {
                    ModuleInitializer.sortByStatistic(ipv6List, p2)
                } else {
                    ModuleInitializer.sortByStatistic(ipv4List, p2)
                }
            }
            // Both families are kept, with the sorted IPv6 addresses placed before the sorted IPv4
            // ones.
            IpStrategy.PreferredIpV6 -> {
                val list = mutableListOf<InetAddress>()
                list.addAll(ModuleInitializer.sortByStatistic(ipv6List, p2))
                list.addAll(ModuleInitializer.sortByStatistic(ipv4List, p2))
                list
            }
            else -> {
                val list = mutableListOf<InetAddress>()
                list.addAll(ModuleInitializer.sortByStatistic(ipv4List, p2))
                list.addAll(ModuleInitializer.sortByStatistic(ipv6List, p2))
                list
            }
        }
    }

}
