/*
 * Holds one Long column, len, in the "KVTrafficMonitor" table. The getter loads len from storage
 * on first read and returns 0L when nothing is stored. The setter caches the value and marks the
 * column, and update writes len only after such a set. delete always names the len key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVTrafficMonitorDelegate(needLogin: Boolean = true): KVDomain(needLogin) {
    private val LENKEY: String = "len"

    override fun getTableName(): String {
        return "KVTrafficMonitor"
    }

    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val columnsList = mutableListOf<String>()
        columnsList.add(generateKey(getData(LENKEY).keyList))
        return delete(columnsList, inputBatch)
    }

    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val columns = mutableMapOf<String, Any?>()
        if (getData(LENKEY).isSet) {
            columns[generateKey(getData(LENKEY).keyList)] = len_real
        }
        return update(columns, inputBatch)
    }

    /**
     * Stays null after a read that finds nothing, so each such read queries storage again.
     */
    private var len_real: Long? = null
    var len: Long
        get() {
            if (len_real == null) {
                len_real = get(generateKey(getData(LENKEY).keyList), Long::class) as Long?
            }
            return len_real ?: 0L
        }
        set(value) {
            len_real = value
            getData(LENKEY).set()
        }

}
