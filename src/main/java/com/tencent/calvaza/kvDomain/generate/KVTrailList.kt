/*
 * Keys a KVTrailList record with a prefix: key "abc" gives the single common key element
 * "KVTrailList-abc".
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVTrailList(key: String) : KVTrailListDelegate() {
    private val commonKeyList = mutableListOf<Any>("KVTrailList-$key")
    override fun getCommonKeyList(): MutableList<Any> {
        return commonKeyList
    }
}
