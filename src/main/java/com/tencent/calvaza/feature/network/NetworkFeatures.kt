package com.tencent.calvaza.feature.network

/**
 * The IP family order that IpSortingStrategy applies, read afresh from the FeatureSvrEnableIPv6
 * switch on every use (PreferredIpV4 when unset).
 */
val ipStrategy: IpStrategy
    get() = getIpStrategy()

/**
 * host -> IPs to use for it instead of a DNS lookup, parsed from FeatureLocalDns on every use
 * ("host1#ipa,ipb;host2#ipc"); null when the switch is empty.
 */
val localDnsMap: Map<String, Set<String>>?
    get() = getLocalDnsMap()
