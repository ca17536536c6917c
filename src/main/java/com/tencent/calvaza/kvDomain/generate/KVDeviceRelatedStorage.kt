/*
 * Ties one KVDeviceRelatedStorageDelegate record to the given key string and passes needLogin =
 * false to it. getCommonKeyList returns a one-element list holding that key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVDeviceRelatedStorage(
        key: String): KVDeviceRelatedStorageDelegate(needLogin = false) {
    private val commonKeyList: MutableList<Any> = mutableListOf(key)
    override fun getCommonKeyList(): List<Any> = commonKeyList
}
