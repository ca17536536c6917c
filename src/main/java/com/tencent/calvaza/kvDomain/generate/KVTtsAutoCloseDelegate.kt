/*
 * Holds the stored auto-close settings of the KVTtsAutoClose table: the last auto-close time, the
 * auto-close seconds and a per-scene list of durations. Each property reads storage through
 * get(generateKey(...)) only while its _real cache is null, and each setter fills the cache and
 * calls set() on the key's data entry. update then passes only the entries whose isSet() is true,
 * taken from the caches, to update(kv, inputBatch). delete passes all three keys.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate abstract class KVTtsAutoCloseDelegate(needLogin:Boolean = true) : KVDomain(needLogin) {
    override fun getTableName(): String = "KVTtsAutoClose"
    
    private val LASTAUTOCLOSETIMEKEY: String = "lastAutoCloseTime"
    
    private val AUTOCLOSETIMESETKEY: String = "autoCloseTimeSet"
    
    private val AUTOCLOSERECORDSETKEY: String = "autoCloseRecordSet"
    
    private var lastAutoCloseTime_real:Int? = null
     /**
     * 上次播放音频时的长度时间
     */
    var lastAutoCloseTime:Int 
        get() {
             // If nothing is stored, the cache stays null, so 0 is returned and storage is queried
             // again on the next read.
             if (lastAutoCloseTime_real == null) {
                 lastAutoCloseTime_real = get(generateKey(getData(LASTAUTOCLOSETIMEKEY).keyList),Int::class)
             }
             return lastAutoCloseTime_real ?: 0
        }
        set(value){
            lastAutoCloseTime_real = value
            getData(LASTAUTOCLOSETIMEKEY).set()
        }
    
    private var autoCloseTimeSet_real:Int? = null
     /**
     * 自动关闭的秒数值<br/>
     * 默认值0:不自动关闭
     */
    var autoCloseTimeSet:Int 
        get() {
             if (autoCloseTimeSet_real == null) {
                 autoCloseTimeSet_real = get(generateKey(getData(AUTOCLOSETIMESETKEY).keyList),Int::class)
             }
             return autoCloseTimeSet_real ?: 0
        }
        set(value){
            autoCloseTimeSet_real = value
            getData(AUTOCLOSETIMESETKEY).set()
        }
    
    private var autoCloseRecordSet_real:MutableList<Int>? = null
     /**
     * 根据场景设定的自动关闭时长
     */
    var autoCloseRecordSet:MutableList<Int> 
        get() {
             if (autoCloseRecordSet_real == null) {
                 // With no stored text, the empty string is parsed, and a null parse result falls
                 // back to an empty ArrayList before it is passed to KVMutableList.obtain.
                 autoCloseRecordSet_real =  KVMutableList.obtain(tableName, AUTOCLOSERECORDSETKEY, getData(AUTOCLOSERECORDSETKEY), JSON.parseArray(get(generateKey(getData(AUTOCLOSERECORDSETKEY).keyList)) ?: "",Int::class.java)?: ArrayList())
             }
             return autoCloseRecordSet_real!!
        }
        set(value){
            // The cache holds the KVMutableList.obtain result, not the list passed in.
            autoCloseRecordSet_real = KVMutableList.obtain(tableName, AUTOCLOSERECORDSETKEY, getData(AUTOCLOSERECORDSETKEY), value)
            getData(AUTOCLOSERECORDSETKEY).set()
        }
    
    override fun delete(inputBatch: SimpleWriteBatch?):Boolean {
        val keyList = ArrayList<String>()
        keyList.add(generateKey(getData(LASTAUTOCLOSETIMEKEY).keyList))
        keyList.add(generateKey(getData(AUTOCLOSETIMESETKEY).keyList))
        keyList.add(generateKey(getData(AUTOCLOSERECORDSETKEY).keyList))
        return delete(keyList, inputBatch)
    }

    override fun update(inputBatch: SimpleWriteBatch?):Boolean {
       val kv = mutableMapOf<String, Any?>()
        // Fields that were only read, never assigned, are left out, since in this class only the
        // setters call set(). After autoCloseTimeSet = 30 alone, kv holds just that key mapped to
        // 30.
        if(getData(LASTAUTOCLOSETIMEKEY).isSet()){
            kv[generateKey(getData(LASTAUTOCLOSETIMEKEY).keyList)] = lastAutoCloseTime_real
        }
        if(getData(AUTOCLOSETIMESETKEY).isSet()){
            kv[generateKey(getData(AUTOCLOSETIMESETKEY).keyList)] = autoCloseTimeSet_real
        }
        if(getData(AUTOCLOSERECORDSETKEY).isSet()){
            kv[generateKey(getData(AUTOCLOSERECORDSETKEY).keyList)] = autoCloseRecordSet_real
        }
        return update(kv,inputBatch)
    }
}
