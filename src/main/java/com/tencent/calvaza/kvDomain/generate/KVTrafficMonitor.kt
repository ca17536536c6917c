/*
 * Binds a KVTrafficMonitor record to a domain, using domainName as the only element of the common
 * key list.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVTrafficMonitor(domainName: String): KVTrafficMonitorDelegate() {
    private val commonKeyList = mutableListOf<Any>(domainName)
    override fun getCommonKeyList(): MutableList<Any> {
        return commonKeyList
    }
}
