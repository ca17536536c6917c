/*
 * Stores one list of OfflineReadingInfoWithType records in the KVBookReportList table through the
 * KVDomain base. The first read of taskList fetches the JSON under the "taskList" key, parses it,
 * wraps it with KVMutableList.obtain and caches it in taskList_real. Assigning taskList replaces
 * that cache and marks the entry set. update writes the list only if its entry reports isSet(),
 * while delete removes the key either way.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVBookReportListDelegate(needLogin: Boolean = true):KVDomain(needLogin) {
    override fun getTableName(): String = "KVBookReportList"
    private var taskList_real:MutableList<OfflineReadingInfoWithType>? = null
         
    private val TASKLISTKEY  = "taskList"
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val deleteList = mutableListOf<String>()
        deleteList.add(generateKey( getData(TASKLISTKEY).getKeyList()))
        return delete(deleteList,inputBatch)
    } 
    var taskList:MutableList<OfflineReadingInfoWithType>
        get() {
            if (taskList_real == null) {
                // A missing stored string becomes "", and if parseArray returns null an empty
                // ArrayList is used, so taskList_real is non-null after this block.
                val list = JSON.parseArray(get(generateKey( getData(TASKLISTKEY).getKeyList())) ?: "", OfflineReadingInfoWithType::class.java) ?: arrayListOf()
                this.taskList_real = KVMutableList.obtain(tableName, TASKLISTKEY, getData(TASKLISTKEY), list)
            }
            return taskList_real!!
        } 
        set(value) {
            this.taskList_real = KVMutableList.obtain(tableName, TASKLISTKEY, getData(TASKLISTKEY), value)
            getData(TASKLISTKEY).set()
        }
        
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val data = mutableMapOf<String,Any?>()
        if (getData(TASKLISTKEY).isSet()){
            data.put(generateKey(getData(TASKLISTKEY).getKeyList()), taskList_real)
        }
        return update(data,inputBatch)
    }
         
        
    
}
