/*
 * Keys a KVOfflineRequestDelegate record by an Int. The annotation's table name, "OfflineRequest",
 * matches what the delegate's getTableName returns. needLogin keeps its default value, true.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvDomain.customize.OfflineRequestData
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass(tableName = "OfflineRequest")
class KVOfflineRequest(
        key: Int): KVOfflineRequestDelegate() {
    private val commonKeyList: MutableList<Any> = mutableListOf(key)
    override fun getCommonKeyList(): List<Any> = commonKeyList
    companion object {
        private val defaultOfflineRequestData = OfflineRequestData()
    }

}
