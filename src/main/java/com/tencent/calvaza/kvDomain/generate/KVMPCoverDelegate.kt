/*
 * Keeps one MPCover object, mpCover, in the "KVMPCover" table, loading it by its generated key on
 * first access and caching it in mpCover_real. The setter caches the object and marks the entry
 * set. update() writes the object only when the entry is marked, and delete() removes the key.
 * Each method passes the optional batch on to KVDomain.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate
import com.tencent.calvaza.model.domain.MPCover

@KVDomainDelegate
abstract class KVMPCoverDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val MPCOVERKEY = "mpCover"
    private var mpCover_real:MPCover? = null
    var mpCover:MPCover
        get() {
            if (mpCover_real == null) {
                mpCover_real = get(generateKey(getData(MPCOVERKEY).keyList), MPCover::class)
            }
            // When nothing is stored, each read returns a new MPCover that is not cached. Changes
            // to it are not saved unless it is assigned back through the setter.
            return mpCover_real?:MPCover()
        }
        set(value) {
            mpCover_real = value
            getData(MPCOVERKEY).set()
        }
    override fun getTableName(): String {
        return "KVMPCover"
    }

    override fun delete(inputBatch:SimpleWriteBatch?): Boolean {
        val deleteList = ArrayList<String>()
        deleteList.add(generateKey(getData(MPCOVERKEY).keyList))
        return delete(deleteList, inputBatch)
    }

    override fun update(inputBatch:SimpleWriteBatch?): Boolean {
        val updateMap = LinkedHashMap<String,Any?>()
        if (getData(MPCOVERKEY).isSet) {
            updateMap.put(generateKey(getData(MPCOVERKEY).keyList),mpCover_real)
        }
        return update(updateMap, inputBatch)
    }
}
