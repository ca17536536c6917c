/*
 * Keys a KVFontVersionDelegate record by name with a prefix: name "a" gives the key list
 * ["KVFontVersion-a"]. needLogin is passed as false.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVFontVersion(
        name: String): KVFontVersionDelegate(needLogin = false) {
    private val commonKeyList: MutableList<Any> = mutableListOf("KVFontVersion-" + name)
    override fun getCommonKeyList(): List<Any> = commonKeyList
}
