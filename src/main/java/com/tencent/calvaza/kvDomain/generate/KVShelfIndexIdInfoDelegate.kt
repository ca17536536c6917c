/*
 * Persists one shelf's index-sync state as seven separately keyed values in the KVShelfIndexIdInfo
 * table. Each getter reads its value from storage on first access, caches it in the matching _real
 * field, and returns a default when nothing is stored. Each setter updates the cache and marks its
 * key through getData(...).set(). update() writes only the marked keys, so a property must be
 * assigned before update() for its change to reach storage. delete() removes all seven keys
 * whether or not they were marked.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVShelfIndexIdInfoDelegate(needLogin: Boolean = true) : KVDomain(
    needLogin) {
    /**
     * Each name is passed to getData to find the field's entry, and delete, the getters, the
     * setters and update all reuse the same constant for a field.
     */
    private val INDEXIDSKEY = "indexIds"
    private val REMOTESYNCKEYKEY = "remoteSynckey"
    private val DATAFINISHSYNCKEYKEY = "dataFinishSynckey"
    private val ALREADYREQUESTOFFSETKEY = "alreadyRequestOffset"
    private val ARCHIVELISTKEY = "archiveList"
    private val ISFINISHKEY = "isFinish"
    private val SHELFCOUNTKEY = "shelfCount"
    /**
     * Caches for the properties below, where null means not yet loaded; for the scalar fields null
     * also remains when storage holds nothing, so those reads repeat the lookup each time.
     */
    private var indexIds_real: List<ShelfIndexIdInfo>? = null
    private var remoteSynckey_real: Long? = null
    private var dataFinishSynckey_real: Long? = null
    private var alreadyRequestOffset_real: Int? = null
    private var archiveList_real: List<ArchiveData>? = null
    private var isFinish_real: Boolean? = null
    private var shelfCount_real: Int? = null

    /**
     * Builds the storage key of every field, marked or not, and hands the list with the optional
     * batch to the inherited delete; the cached _real values are left unchanged.
     */
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = arrayListOf<String>()
        keyList.add(generateKey(getData(INDEXIDSKEY).keyList))
        keyList.add(generateKey(getData(REMOTESYNCKEYKEY).keyList))
        keyList.add(generateKey(getData(DATAFINISHSYNCKEYKEY).keyList))
        keyList.add(generateKey(getData(ALREADYREQUESTOFFSETKEY).keyList))
        keyList.add(generateKey(getData(ARCHIVELISTKEY).keyList))
        keyList.add(generateKey(getData(ISFINISHKEY).keyList))
        keyList.add(generateKey(getData(SHELFCOUNTKEY).keyList))
        return delete(keyList, inputBatch)
    }

    var isFinish:Boolean
        get() {
            if(isFinish_real== null){
                isFinish_real = get(generateKey(getData(ISFINISHKEY).keyList), Boolean::class)
            }
            // When nothing is stored this defaults to true, while the numeric fields default to 0
            // or -1.
            return isFinish_real ?: true
        }
        set(value){
            isFinish_real = value
            getData(ISFINISHKEY).set()
        }

    var alreadyRequestOffset:Int
        get() {
            if(alreadyRequestOffset_real== null){
                alreadyRequestOffset_real = get(generateKey(getData(ALREADYREQUESTOFFSETKEY).keyList), Int::class)
            }
            return alreadyRequestOffset_real ?: 0
        }
        set(value){
            alreadyRequestOffset_real = value
            getData(ALREADYREQUESTOFFSETKEY).set()
        }

    var shelfCount:Int
        get() {
            if(shelfCount_real== null){
                shelfCount_real = get(generateKey(getData(SHELFCOUNTKEY).keyList), Int::class)
            }
            return shelfCount_real ?: 0
        }
        set(value){
            shelfCount_real = value
            getData(SHELFCOUNTKEY).set()
        }

    var dataFinishSynckey:Long
        get() {
            if(dataFinishSynckey_real== null){
                dataFinishSynckey_real = get(generateKey(getData(DATAFINISHSYNCKEYKEY).keyList), Long::class)
            }
            // -1L is returned when no synckey is stored, which keeps it apart from a stored 0.
            return dataFinishSynckey_real ?: -1L
        }
        set(value){
            dataFinishSynckey_real = value
            getData(DATAFINISHSYNCKEYKEY).set()
        }

    var remoteSynckey:Long
        get() {
            if(remoteSynckey_real== null){
                remoteSynckey_real = get(generateKey(getData(REMOTESYNCKEYKEY).keyList), Long::class)
            }
            return remoteSynckey_real ?: -1L
        }
        set(value){
            remoteSynckey_real = value
            getData(REMOTESYNCKEYKEY).set()
        }

    var indexIds:List<ShelfIndexIdInfo>
        get() {
            if(indexIds_real== null){
                // Missing text is parsed as blank and a null parse result falls back to an empty
                // mutable list, which then goes through KVMutableList.obtain with the table name,
                // key and data entry, so the assertion below holds.
                indexIds_real =  KVMutableList.obtain(tableName,INDEXIDSKEY,getData(INDEXIDSKEY),JSON.parseArray(get(generateKey(getData(INDEXIDSKEY).keyList)) ?: "", ShelfIndexIdInfo::class.java) ?: mutableListOf())
            }
            return indexIds_real!!
        }
        set(value){
            // A replacement list goes through the same KVMutableList.obtain call as a loaded one
            // before the key is marked.
            indexIds_real =  KVMutableList.obtain(tableName,INDEXIDSKEY,getData(INDEXIDSKEY),value)
            getData(INDEXIDSKEY).set()
        }

    var archiveList:List<ArchiveData>
        get() {
            if(archiveList_real== null){
                archiveList_real =  KVMutableList.obtain(tableName,ARCHIVELISTKEY,getData(ARCHIVELISTKEY),JSON.parseArray(get(generateKey(getData(ARCHIVELISTKEY).keyList)) ?: "", ArchiveData::class.java) ?: mutableListOf())
            }
            return archiveList_real!!
        }
        set(value){
            archiveList_real =  KVMutableList.obtain(tableName,ARCHIVELISTKEY,getData(ARCHIVELISTKEY),value)
            getData(ARCHIVELISTKEY).set()
        }

    /**
     * Maps each marked key to its cached value and passes the map to the inherited update; if only
     * shelfCount = 5 was assigned, the map holds one entry with the value 5.
     */
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val data = mutableMapOf<String,Any?>()
        if(getData(INDEXIDSKEY).isSet()){
            data[generateKey(getData(INDEXIDSKEY).keyList)] = indexIds_real
        }
        if(getData(REMOTESYNCKEYKEY).isSet()){
            data[generateKey(getData(REMOTESYNCKEYKEY).keyList)] = remoteSynckey_real
        }
        if(getData(DATAFINISHSYNCKEYKEY).isSet()){
            data[generateKey(getData(DATAFINISHSYNCKEYKEY).keyList)] = dataFinishSynckey_real
        }
        if(getData(ALREADYREQUESTOFFSETKEY).isSet()){
            data[generateKey(getData(ALREADYREQUESTOFFSETKEY).keyList)] = alreadyRequestOffset_real
        }
        if(getData(ARCHIVELISTKEY).isSet()){
            data[generateKey(getData(ARCHIVELISTKEY).keyList)] = archiveList_real
        }
        if(getData(ISFINISHKEY).isSet()){
            data[generateKey(getData(ISFINISHKEY).keyList)] = isFinish_real
        }
        if(getData(SHELFCOUNTKEY).isSet()){
            data[generateKey(getData(SHELFCOUNTKEY).keyList)] = shelfCount_real
        }
        return update(data,inputBatch)
    }

    override fun getTableName(): String {
        return "KVShelfIndexIdInfo"
    }


}
