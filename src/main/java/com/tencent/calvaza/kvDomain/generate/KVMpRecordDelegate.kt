/*
 * Keeps one Int field, readPage, in the "KVMpRecord" table, loading it by its generated key on
 * first access and caching it in readPage_real. Assigning caches the page and marks the entry set,
 * and update() checks that mark before writing. delete() removes the key. Both methods pass the
 * optional write batch on to KVDomain.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVMpRecordDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val READPAGEKEY = "readPage"
    private var readPage_real:Int? = null
    var readPage:Int
        get() {
            if (readPage_real == null) {
                readPage_real = get(generateKey(getData(READPAGEKEY).keyList), Int::class)
            }
            // A missing value leaves the cache null. Reads keep querying the store and return 0
            // until a value exists.
            return readPage_real?:0
        }
        set(value) {
            readPage_real = value
            getData(READPAGEKEY).set()
        }
    override fun getTableName(): String {
        return "KVMpRecord"
    }

    override fun delete(inputBatch:SimpleWriteBatch?): Boolean {
        val deleteList = ArrayList<String>()
        deleteList.add(generateKey(getData(READPAGEKEY).keyList))
        return delete(deleteList, inputBatch)
    }

    override fun update(inputBatch:SimpleWriteBatch?): Boolean {
        val updateMap = LinkedHashMap<String,Any?>()
        if (getData(READPAGEKEY).isSet) {
            updateMap.put(generateKey(getData(READPAGEKEY).keyList),readPage_real)
        }
        return update(updateMap, inputBatch)
    }
}
