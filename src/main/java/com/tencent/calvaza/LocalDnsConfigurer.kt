/*
 * Registers each host-to-address pair from localDnsMap on an HttpDns builder, making one
 * addLocalDns call per address; a null map adds nothing.
 */
package com.tencent.calvaza

import com.tencent.calvaza.component.httpdns.HttpDns
import com.tencent.calvaza.feature.network.localDnsMap

// 本地域名配置
object LocalDnsConfigurer: (HttpDns.Builder) -> Unit {
    override fun invoke(builder: HttpDns.Builder) {
        localDnsMap?.forEach { (host, ipAddress) ->
            ipAddress.forEach {
                builder.addLocalDns(host, it)
            }
        }
    }
}
