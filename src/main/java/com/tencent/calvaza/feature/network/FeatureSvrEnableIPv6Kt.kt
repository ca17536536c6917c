/*
 * Reads two network feature values and turns them into usable forms: an IP strategy chosen by
 * integer code, and a host-to-IP map parsed from a delimited string.
 */
@file:JvmName("FeatureSvrEnableIPv6Kt")

package com.tencent.calvaza.feature.network

import moai.feature.Features

fun getIpStrategy(): IpStrategy {
    val int: Int? = Features.get(FeatureSvrEnableIPv6::class.java)
    // A null or unmatched code, such as 7, falls back to PreferredIpV4.
    return IpStrategy.values().firstOrNull { int != null && it.value == int } ?: IpStrategy.PreferredIpV4
}

/**
 *  host > ip_list
 */
fun getLocalDnsMap(): Map<String, Set<String>>? {
    val dnsStr: String? = Features.get(FeatureLocalDns::class.java)
    if (dnsStr.isNullOrBlank()) return null

    val dns = mutableMapOf<String, Set<String>>()

    dnsStr.splitToSequence(";").forEach {
        val infoGroup = it.split(delimiters = *arrayOf("#"))
        val host = infoGroup.first()
        val ips = infoGroup[1].splitToSequence(",").toSet()
        dns[host] = ips
    }

    return dns
}
