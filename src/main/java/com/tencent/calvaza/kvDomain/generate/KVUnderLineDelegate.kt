/*
 * Holds the stored underline summary of the KVUnderLine table: a sync key, a list of review ids, a
 * total count and a maximum index. Scalar properties read storage only while their _real cache is
 * null and default to 0 or 0L. The id list is parsed from stored JSON and passed through
 * KVMutableList.obtain. Setters update the cache and call set() on the key's data entry, update
 * sends only the entries marked that way, and delete passes all four keys.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate abstract class KVUnderLineDelegate(needLogin:Boolean = true) : KVDomain(needLogin) {
    override fun getTableName(): String = "KVUnderLine"
    
    private val SYNCKEYKEY: String = "synckey"
    
    private val TOP5REVIEWIDSKEY: String = "top5ReviewIds"
    
    private val TOTALCOUNTKEY: String = "totalCount"
    
    private val MAXIDXKEY: String = "maxIdx"
    
    private var synckey_real:Long? = null
    var synckey:Long 
        get() {
             // Because the default is 0L, an unset sync key and a stored 0 read alike.
             if (synckey_real == null) {
                 synckey_real = get(generateKey(getData(SYNCKEYKEY).keyList),Long::class)
             }
             return synckey_real ?: 0L
        }
        set(value){
            synckey_real = value
            getData(SYNCKEYKEY).set()
        }
    
    private var top5ReviewIds_real:List<String>? = null
     /**
     * top5 review ids
     */
    var top5ReviewIds:List<String> 
        get() {
             if (top5ReviewIds_real == null) {
                 // Although the property is declared List<String>, the value is the
                 // KVMutableList.obtain result built from the parsed JSON, and a null parse falls
                 // back to an empty ArrayList.
                 top5ReviewIds_real =  KVMutableList.obtain(tableName, TOP5REVIEWIDSKEY, getData(TOP5REVIEWIDSKEY), JSON.parseArray(get(generateKey(getData(TOP5REVIEWIDSKEY).keyList)) ?: "",String::class.java)?: ArrayList())
             }
             return top5ReviewIds_real!!
        }
        set(value){
            // Assigning replaces the cache with the KVMutableList.obtain result for the given list
            // and marks the entry for update.
            top5ReviewIds_real = KVMutableList.obtain(tableName, TOP5REVIEWIDSKEY, getData(TOP5REVIEWIDSKEY), value)
            getData(TOP5REVIEWIDSKEY).set()
        }
    
    private var totalCount_real:Int? = null
     /**
     * total
     */
    var totalCount:Int 
        get() {
             if (totalCount_real == null) {
                 totalCount_real = get(generateKey(getData(TOTALCOUNTKEY).keyList),Int::class)
             }
             return totalCount_real ?: 0
        }
        set(value){
            totalCount_real = value
            getData(TOTALCOUNTKEY).set()
        }
    
    private var maxIdx_real:Int? = null
    var maxIdx:Int 
        get() {
             if (maxIdx_real == null) {
                 maxIdx_real = get(generateKey(getData(MAXIDXKEY).keyList),Int::class)
             }
             return maxIdx_real ?: 0
        }
        set(value){
            maxIdx_real = value
            getData(MAXIDXKEY).set()
        }
    
    override fun delete(inputBatch: SimpleWriteBatch?):Boolean {
        // Lists all four keys regardless of isSet(), unlike update below.
        val keyList = ArrayList<String>()
        keyList.add(generateKey(getData(SYNCKEYKEY).keyList))
        keyList.add(generateKey(getData(TOP5REVIEWIDSKEY).keyList))
        keyList.add(generateKey(getData(TOTALCOUNTKEY).keyList))
        keyList.add(generateKey(getData(MAXIDXKEY).keyList))
        return delete(keyList, inputBatch)
    }

    override fun update(inputBatch: SimpleWriteBatch?):Boolean {
       val kv = mutableMapOf<String, Any?>()
        // After only synckey = 5L and maxIdx = 3, kv maps those two generated keys to 5L and 3,
        // and totalCount and top5ReviewIds are left out.
        if(getData(SYNCKEYKEY).isSet()){
            kv[generateKey(getData(SYNCKEYKEY).keyList)] = synckey_real
        }
        if(getData(TOP5REVIEWIDSKEY).isSet()){
            kv[generateKey(getData(TOP5REVIEWIDSKEY).keyList)] = top5ReviewIds_real
        }
        if(getData(TOTALCOUNTKEY).isSet()){
            kv[generateKey(getData(TOTALCOUNTKEY).keyList)] = totalCount_real
        }
        if(getData(MAXIDXKEY).isSet()){
            kv[generateKey(getData(MAXIDXKEY).keyList)] = maxIdx_real
        }
        return update(kv,inputBatch)
    }
}
