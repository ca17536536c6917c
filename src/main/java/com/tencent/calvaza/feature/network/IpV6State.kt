/*
 * Supplies an endpoint set whose general and micro-service hosts are IPv6-specific, while its ae
 * host is the same one that Official and NoLoginState use.
 */
package com.tencent.calvaza.feature.network

class IpV6State: ServiceEndPoint {

    override fun toString(): String {
        return "IPv6域名"
    }

    override fun url(): String {
        return "api-v6.example"
    }

    override fun microServiceURL(): String {
        return "micro-v6.example"
    }

    override fun aeServiceURL(): String {
        return "events.example"
    }
}
