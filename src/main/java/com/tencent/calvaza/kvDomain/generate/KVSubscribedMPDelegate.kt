/*
 * Stores one record of seven columns in the "KVSubscribedMP" table: an id, a type, a channel, a
 * search id, an offset, a hasMore flag and a list of SubscribedMP items. Each property has a
 * nullable cache. Its getter fills the cache from storage on first read, and its setter overwrites
 * the cache and marks that column's data entry with set(). update then writes only the marked
 * columns from the caches, while delete always names all seven column keys.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvDomain.customize.SubscribedMP
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVSubscribedMPDelegate(needLogin: Boolean = true): KVDomain(needLogin) {
    /**
     * Column names. Each is passed to getData to reach that column's entry, whose keyList
     * generateKey turns into the storage key.
     */
    private val IDKEY: String = "id"
    private val TYPEKEY: String = "type"
    private val CHANNELKEY: String = "channel"
    private val KKSEARCHIDKEY: String = "kkSearchId"
    private val KKOFFSETKEY: String = "kkOffset"
    private val HASMOREKEY: String = "hasMore"
    private val MPLISTKEY: String = "mpList"

    override fun getTableName(): String {
        return "KVSubscribedMP"
    }

    /**
     * Builds the key for every column, whether set or not, and hands the keys to the base delete
     * together with the caller's batch, which may be null.
     */
    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val columnsList = mutableListOf<String>()
        columnsList.add(generateKey(getData(IDKEY).keyList))
        columnsList.add(generateKey(getData(TYPEKEY).keyList))
        columnsList.add(generateKey(getData(CHANNELKEY).keyList))
        columnsList.add(generateKey(getData(KKSEARCHIDKEY).keyList))
        columnsList.add(generateKey(getData(KKOFFSETKEY).keyList))
        columnsList.add(generateKey(getData(HASMOREKEY).keyList))
        columnsList.add(generateKey(getData(MPLISTKEY).keyList))
        return delete(columnsList, inputBatch)
    }

    /**
     * Collects only the columns whose entry reports isSet, and takes their values from the _real
     * caches rather than the getters. An unset column is therefore never read from storage here
     * and never written. If nothing was set, the map passed to the base update is empty.
     */
    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val columns = mutableMapOf<String, Any?>()
        if (getData(IDKEY).isSet) {
            columns[generateKey(getData(IDKEY).keyList)] = id_real
        }
        if (getData(TYPEKEY).isSet) {
            columns[generateKey(getData(TYPEKEY).keyList)] = type_real
        }
        if (getData(CHANNELKEY).isSet) {
            columns[generateKey(getData(CHANNELKEY).keyList)] = channel_real
        }
        if (getData(KKSEARCHIDKEY).isSet) {
            columns[generateKey(getData(KKSEARCHIDKEY).keyList)] = kkSearchId_real
        }
        if (getData(KKOFFSETKEY).isSet) {
            columns[generateKey(getData(KKOFFSETKEY).keyList)] = kkOffset_real
        }
        if (getData(HASMOREKEY).isSet) {
            columns[generateKey(getData(HASMOREKEY).keyList)] = hasMore_real
        }
        if (getData(MPLISTKEY).isSet) {
            columns[generateKey(getData(MPLISTKEY).keyList)] = mpList_real
        }
        return update(columns, inputBatch)
    }

    /**
     * Cache for id, null until a read or write fills it. The getter maps a missing stored value to
     * "". Because the cache stays null in that case, each later read queries storage again until a
     * value is found or set.
     */
    private var id_real: String? = null
    var id: String
        get() {
            if (id_real == null) {
                id_real = get(generateKey(getData(IDKEY).keyList), String::class) as String?
            }
            return id_real ?: ""
        }
        set(value) {
            id_real = value
            // Marking the entry is what makes update write this column; without it the new value
            // would stay only in memory.
            getData(IDKEY).set()
        }
    /**
     * Same lazy pattern as id, with 0 as the default, so a stored 0 and a missing value read the
     * same. channel and kkOffset follow this pattern, and hasMore uses false as its default.
     */
    private var type_real: Int? = null
    var type: Int
        get() {
            if (type_real == null) {
                type_real = get(generateKey(getData(TYPEKEY).keyList), Int::class) as Int?
            }
            return type_real ?: 0
        }
        set(value) {
            type_real = value
            getData(TYPEKEY).set()
        }
    private var channel_real: Int? = null
    var channel: Int
        get() {
            if (channel_real == null) {
                channel_real = get(generateKey(getData(CHANNELKEY).keyList), Int::class) as Int?
            }
            return channel_real ?: 0
        }
        set(value) {
            channel_real = value
            getData(CHANNELKEY).set()
        }
    private var kkSearchId_real: String? = null
    var kkSearchId: String
        get() {
            if (kkSearchId_real == null) {
                kkSearchId_real = get(generateKey(getData(KKSEARCHIDKEY).keyList), String::class) as String?
            }
            return kkSearchId_real ?: ""
        }
        set(value) {
            kkSearchId_real = value
            getData(KKSEARCHIDKEY).set()
        }
    private var kkOffset_real: Int? = null
    var kkOffset: Int
        get() {
            if (kkOffset_real == null) {
                kkOffset_real = get(generateKey(getData(KKOFFSETKEY).keyList), Int::class) as Int?
            }
            return kkOffset_real ?: 0
        }
        set(value) {
            kkOffset_real = value
            getData(KKOFFSETKEY).set()
        }
    private var hasMore_real: Boolean? = null
    var hasMore: Boolean
        get() {
            if (hasMore_real == null) {
                hasMore_real = get(generateKey(getData(HASMOREKEY).keyList), Boolean::class) as Boolean?
            }
            return hasMore_real ?: false
        }
        set(value) {
            hasMore_real = value
            getData(HASMOREKEY).set()
        }
    /**
     * Cache for the list. Once filled, it holds the object returned by KVMutableList.obtain on
     * both the read path and the write path.
     */
    private var mpList_real: MutableList<SubscribedMP>? = null
    var mpList: MutableList<SubscribedMP>
        get() {
            if (mpList_real == null) {
                val keyList = getData(MPLISTKEY).keyList
                // Read as a raw string with no type, because the column holds a JSON array that is
                // parsed on the next line.
                val mpListString = get(generateKey(keyList))
                // A missing string becomes "". If parsing yields null, the list starts as an empty
                // ArrayList, so obtain is never handed a null list.
                val parseList = JSON.parseArray(mpListString ?: "", SubscribedMP::class.java) ?: ArrayList()
                mpList_real = KVMutableList.obtain(tableName, MPLISTKEY, getData(MPLISTKEY), parseList)
            }
            return mpList_real!!
        }
        set(value) {
            // The assigned list is wrapped through KVMutableList.obtain with the same table,
            // column and entry as the read path, before the column is marked.
            mpList_real = KVMutableList.obtain(tableName, MPLISTKEY, getData(MPLISTKEY), value)
            getData(MPLISTKEY).set()
        }

}
