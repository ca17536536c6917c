/*
 * Stores a topic record of six columns in the "KVTopic" table: data, search id, offset, seq, a
 * continue flag and a request-expand value. The two Long columns use a private nullable cache and
 * return 0L when nothing is stored. The four String columns are nullable and use their own backing
 * field. Setters mark the column's data entry, update writes only marked columns, and delete names
 * all six keys.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVTopicDelegate(needLogin: Boolean = true): KVDomain(needLogin) {
    private val DATAKEY: String = "data"
    private val SEARCHIDKEY: String = "searchId"
    private val OFFSETKEY: String = "offset"
    private val SEQKEY: String = "seq"
    private val CONTINUEFLAGKEY: String = "continueFlag"
    private val REQUESTEXPANDKEY: String = "requestExpand"

    override fun getTableName(): String {
        return "KVTopic"
    }

    /**
     * Every column key is passed, regardless of whether that column was set.
     */
    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val columnsList = mutableListOf<String>()
        columnsList.add(generateKey(getData(DATAKEY).keyList))
        columnsList.add(generateKey(getData(SEARCHIDKEY).keyList))
        columnsList.add(generateKey(getData(OFFSETKEY).keyList))
        columnsList.add(generateKey(getData(SEQKEY).keyList))
        columnsList.add(generateKey(getData(CONTINUEFLAGKEY).keyList))
        columnsList.add(generateKey(getData(REQUESTEXPANDKEY).keyList))
        return delete(columnsList, inputBatch)
    }

    /**
     * The String columns are read through their getters. Each of them is marked at this point, so
     * the getter's isSet check skips storage and returns the backing field. The Long columns come
     * straight from their caches.
     */
    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val columns = mutableMapOf<String, Any?>()
        if (getData(DATAKEY).isSet) {
            columns[generateKey(getData(DATAKEY).keyList)] = data
        }
        if (getData(SEARCHIDKEY).isSet) {
            columns[generateKey(getData(SEARCHIDKEY).keyList)] = searchId
        }
        if (getData(OFFSETKEY).isSet) {
            columns[generateKey(getData(OFFSETKEY).keyList)] = offset_real
        }
        if (getData(SEQKEY).isSet) {
            columns[generateKey(getData(SEQKEY).keyList)] = seq
        }
        if (getData(CONTINUEFLAGKEY).isSet) {
            columns[generateKey(getData(CONTINUEFLAGKEY).keyList)] = continueFlag_real
        }
        if (getData(REQUESTEXPANDKEY).isSet) {
            columns[generateKey(getData(REQUESTEXPANDKEY).keyList)] = requestExpand
        }
        return update(columns, inputBatch)
    }

    /**
     * Lazy cache. A stored null reads as 0L and leaves the cache empty, so the next read queries
     * storage again. offset follows the same pattern.
     */
    private var continueFlag_real: Long? = null
    var continueFlag: Long
        get() {
            if (continueFlag_real == null) {
                continueFlag_real = get(generateKey(getData(CONTINUEFLAGKEY).keyList), Long::class) as Long?
            }
            return continueFlag_real ?: 0L
        }
        set(value) {
            continueFlag_real = value
            getData(CONTINUEFLAGKEY).set()
        }

    /**
     * Loads from storage only while the field is null and the column is unmarked. For example,
     * after data = null the column is marked; the getter then returns null without reading
     * storage, and update writes null for this key.
     */
    var data: String? = null
        get() {
            if (field == null && !getData(DATAKEY).isSet) {
                field = get(generateKey(getData(DATAKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(DATAKEY).set()
        }

    private var offset_real: Long? = null
    var offset: Long
        get() {
            if (offset_real == null) {
                offset_real = get(generateKey(getData(OFFSETKEY).keyList), Long::class) as Long?
            }
            return offset_real ?: 0L
        }
        set(value) {
            offset_real = value
            getData(OFFSETKEY).set()
        }

    /**
     * Same pattern as data: an explicitly assigned value, including null, is never replaced by the
     * stored one. searchId and seq work the same way.
     */
    var requestExpand: String? = null
        get() {
            if (field == null && !getData(REQUESTEXPANDKEY).isSet) {
                field = get(generateKey(getData(REQUESTEXPANDKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(REQUESTEXPANDKEY).set()
        }

    var searchId: String? = null
        get() {
            if (field == null && !getData(SEARCHIDKEY).isSet) {
                field = get(generateKey(getData(SEARCHIDKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(SEARCHIDKEY).set()
        }

    var seq: String? = null
        get() {
            if (field == null && !getData(SEQKEY).isSet) {
                field = get(generateKey(getData(SEQKEY).keyList), String::class) as String?
            }
            return field
        }
        set(value) {
            field = value
            getData(SEQKEY).set()
        }

}
