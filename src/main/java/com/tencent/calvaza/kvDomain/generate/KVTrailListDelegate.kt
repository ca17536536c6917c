/*
 * Stores one column, trailBookIdList, a list of strings kept as a JSON array in the "KVTrailList"
 * table. The getter parses the stored string on first read, and the setter replaces the list; both
 * wrap the list with KVMutableList.obtain. update writes the column only once it is marked, and
 * delete always names its key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVTrailListDelegate(needLogin: Boolean = true): KVDomain(needLogin) {
    private val TRAILBOOKIDLISTKEY: String = "trailBookIdList"

    override fun getTableName(): String {
        return "KVTrailList"
    }

    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val columnsList = mutableListOf<String>()
        columnsList.add(generateKey(getData(TRAILBOOKIDLISTKEY).keyList))
        return delete(columnsList, inputBatch)
    }

    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val columns = mutableMapOf<String, Any?>()
        if (getData(TRAILBOOKIDLISTKEY).isSet) {
            columns[generateKey(getData(TRAILBOOKIDLISTKEY).keyList)] = trailBookIdList_real
        }
        return update(columns, inputBatch)
    }

    private var trailBookIdList_real: MutableList<String>? = null
    var trailBookIdList: MutableList<String>
        get() {
            if (trailBookIdList_real == null) {
                val keyList = getData(TRAILBOOKIDLISTKEY).keyList
                val trailBookIdListString = get(generateKey(keyList))
                // A missing value is parsed as "", and a null parse result becomes an empty
                // ArrayList, so obtain never receives a null list.
                val parseList = JSON.parseArray(trailBookIdListString ?: "", String::class.java) ?: ArrayList()
                trailBookIdList_real = KVMutableList.obtain(tableName, TRAILBOOKIDLISTKEY, getData(TRAILBOOKIDLISTKEY), parseList)
            }
            return trailBookIdList_real!!
        }
        set(value) {
            // Wrapped the same way as on the read path, then the column is marked so update
            // includes it.
            trailBookIdList_real = KVMutableList.obtain(tableName, TRAILBOOKIDLISTKEY, getData(TRAILBOOKIDLISTKEY), value)
            getData(TRAILBOOKIDLISTKEY).set()
        }

}
