package com.tencent.weread.kvDomain.generate

import com.tencent.weread.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVTrafficMonitor(domainName: String): KVTrafficMonitorDelegate() {
    /**
     * Built once from domainName. Every call returns this same mutable list.
     */
    private val commonKeyList = mutableListOf<Any>(domainName)
    override fun getCommonKeyList(): MutableList<Any> {
        return commonKeyList
    }
}
