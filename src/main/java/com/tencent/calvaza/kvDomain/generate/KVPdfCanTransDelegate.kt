/*
 * Persists one string list, blackList, for the "KVPdfCanTrans" table through the key-value methods
 * inherited from KVDomain. The getter loads and caches the stored list, the setter replaces it and
 * marks the field set, and update and delete write or remove the same generated key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

/**
 * table class for KVPdfCanTrans
 */
@KVDomainDelegate
abstract class KVPdfCanTransDelegate constructor(needLogin: Boolean = true) : KVDomain(needLogin) {

    override fun getTableName(): String {
        return "KVPdfCanTrans"
    }

    /**
     * Cache of the loaded or assigned list; null means the store has not been read yet.
     */
    private var blackList_real: MutableList<String>? = null
    var blackList: MutableList<String>
        get() {
            if (this.blackList_real == null) {
                // stored as a JSON array; a missing or unparsable value starts an empty list
                val blackList = JSON.parseArray(this.get(this.generateKey(this.getData(BLACKLISTKEY).keyList)) ?: "", String::class.java) ?: ArrayList<String>()
                // The parsed list is wrapped by KVMutableList.obtain; reading it does not mark the
                // field set.
                blackList_real = KVMutableList.obtain(getTableName(), BLACKLISTKEY, getData(BLACKLISTKEY), blackList)
            }
            return this.blackList_real!!
        }
        set(value) {
            this.blackList_real = KVMutableList.obtain(getTableName(), BLACKLISTKEY, getData(BLACKLISTKEY), value)
            getData(BLACKLISTKEY).set()
        }

    private val BLACKLISTKEY = "blackList"

    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = ArrayList<String>()
        keyList.add(this.generateKey(this.getData(BLACKLISTKEY).keyList))
        return this.delete(keyList, inputBatch)
    }

    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val inputData = LinkedHashMap<String, Any?>()
        // Only a field marked by the setter is written; a list that was only read adds no entry,
        // so update may pass an empty map.
        if (this.getData(BLACKLISTKEY).isSet())
            inputData[this.generateKey(this.getData(BLACKLISTKEY).keyList)] = this.blackList_real
        return this.update(inputData, inputBatch)
    }
}
