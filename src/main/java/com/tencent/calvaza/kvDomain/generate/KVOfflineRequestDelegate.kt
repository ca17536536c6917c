/*
 * Keeps one OfflineRequestData object, request, in the "OfflineRequest" table, loading it by its
 * generated key on first access and caching it in request_real. Assigning caches the object and
 * marks the entry set. update() writes request_real only when the entry is marked, and delete()
 * removes the key. Each method passes the optional batch on to KVDomain.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.customize.OfflineRequestData
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVOfflineRequestDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val REQUESTKEY = "request"
    private var request_real:OfflineRequestData? = null
    var request:OfflineRequestData
        get() {
            if (request_real == null) {
                request_real = get(generateKey(getData(REQUESTKEY).keyList), OfflineRequestData::class)
            }
            // When nothing is stored, every read builds a new OfflineRequestData that is not
            // cached. Edits to it are lost unless it is assigned back through the setter.
            return request_real?:OfflineRequestData()
        }
        set(value) {
            request_real = value
            getData(REQUESTKEY).set()
        }
    override fun getTableName(): String {
        return "OfflineRequest"
    }

    override fun delete(inputBatch:SimpleWriteBatch?): Boolean {
        val deleteList = ArrayList<String>()
        deleteList.add(generateKey(getData(REQUESTKEY).keyList))
        return delete(deleteList, inputBatch)
    }

    override fun update(inputBatch:SimpleWriteBatch?): Boolean {
        val updateMap = LinkedHashMap<String,Any?>()
        if (getData(REQUESTKEY).isSet) {
            updateMap.put(generateKey(getData(REQUESTKEY).keyList),request_real)
        }
        return update(updateMap, inputBatch)
    }
}
