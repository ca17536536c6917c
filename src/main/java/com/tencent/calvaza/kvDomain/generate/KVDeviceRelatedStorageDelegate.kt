/*
 * Keeps one nullable string field, value, in the "KVDeviceRelatedStorage" table, reading it from
 * the store on first access and caching it in value_real. The setter caches the new value and
 * marks its data entry set. update() writes the entry only when it is marked, and delete() removes
 * its generated key. Both methods pass the optional write batch on to the KVDomain base.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVDeviceRelatedStorageDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val VALUEKEY = "value"
    private var value_real:String? = null
    var value:String?
        get() {
            // The isSet check stops a value that was set to null from being loaded again from the
            // store on the next read.
            if (value_real == null && !getData(VALUEKEY).isSet) {
                value_real = get(generateKey(getData(VALUEKEY).keyList), String::class)
            }
            return value_real
        }
        set(value) {
            value_real = value
            getData(VALUEKEY).set()
        }
    override fun getTableName(): String {
        return "KVDeviceRelatedStorage"
    }

    override fun delete(inputBatch:SimpleWriteBatch?): Boolean {
        val deleteList = ArrayList<String>()
        deleteList.add(generateKey(getData(VALUEKEY).keyList))
        return delete(deleteList, inputBatch)
    }

    override fun update(inputBatch:SimpleWriteBatch?): Boolean {
        val updateMap = LinkedHashMap<String,Any?>()
        if (getData(VALUEKEY).isSet) {
            updateMap.put(generateKey(getData(VALUEKEY).keyList),value)
        }
        return update(updateMap, inputBatch)
    }
}
