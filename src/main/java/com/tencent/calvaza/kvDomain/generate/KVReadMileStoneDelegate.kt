/*
 * Persists one integer list, mileStoneList, for the "KVReadMileStone" table through KVDomain. On
 * first access the getter parses the stored JSON array of Int and caches the wrapped list. The
 * setter wraps and caches a new list and marks the field set. Update writes that list only after
 * the mark, while delete removes its key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

/**
 * table class for KVReadMileStone
 */
@KVDomainDelegate
abstract class KVReadMileStoneDelegate constructor(needLogin: Boolean = true) : KVDomain(needLogin) {

    override fun getTableName(): String {
        return "KVReadMileStone"
    }

    private var mileStoneList_real: MutableList<Int>? = null
    var mileStoneList: MutableList<Int>
        get() {
            // The cached list is reused while it is non-null, so later reads skip the store.
            if (this.mileStoneList_real == null) {
                // stored as a JSON array; a missing or unparsable value starts an empty list
                val mileStoneList = JSON.parseArray(this.get(this.generateKey(this.getData(MILESTONELISTKEY).keyList)) ?: "", Int::class.java) ?: ArrayList<Int>()
                mileStoneList_real = KVMutableList.obtain(getTableName(), MILESTONELISTKEY, getData(MILESTONELISTKEY), mileStoneList)
            }
            return this.mileStoneList_real!!
        }
        set(value) {
            // Assigning wraps the given list the same way the getter does, so the getter then
            // returns this KVMutableList.obtain result.
            this.mileStoneList_real = KVMutableList.obtain(getTableName(), MILESTONELISTKEY, getData(MILESTONELISTKEY), value)
            getData(MILESTONELISTKEY).set()
        }

    private val MILESTONELISTKEY = "mileStoneList"

    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = ArrayList<String>()
        keyList.add(this.generateKey(this.getData(MILESTONELISTKEY).keyList))
        return this.delete(keyList, inputBatch)
    }

    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val inputData = LinkedHashMap<String, Any?>()
        // A list that was only read and never assigned is left out of the update.
        if (this.getData(MILESTONELISTKEY).isSet())
            inputData[this.generateKey(this.getData(MILESTONELISTKEY).keyList)] = this.mileStoneList_real
        return this.update(inputData, inputBatch)
    }
}
