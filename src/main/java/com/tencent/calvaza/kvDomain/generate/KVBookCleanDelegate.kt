/*
 * Persists one value, the last clean time, through KVDomain. It is loaded lazily on first read and
 * sent by update only after it has been assigned.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVBookCleanDelegate(needLogin: Boolean = true) : KVDomain
(needLogin = needLogin) {

    override fun getTableName(): String = "KVBookClean"

    // The getter returns 0 when nothing is stored and does not cache that fallback. For example,
    // on a fresh record every read hits storage until lastCleanTime is assigned, and then update()
    // writes the assigned value.
    public var lastCleanTime: Long
        get() {
            if (lastCleanTimeReal == null) {
                lastCleanTimeReal = get(generateKey(getData(LASTCLEANTIMEKEY).keyList), Long::class) as Long?
            }
            return lastCleanTimeReal ?: 0
        }
        set(value) {
            lastCleanTimeReal = value
            getData(LASTCLEANTIMEKEY).set()
        }
    private var lastCleanTimeReal: Long? = null

    private val LASTCLEANTIMEKEY = "lastCleanTime"

    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = ArrayList<String>()
        keyList.add(generateKey(getData(LASTCLEANTIMEKEY).keyList))
        return delete(keyList, inputBatch)
    }

    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val saveMap = LinkedHashMap<String, Any?>()
        if (getData(LASTCLEANTIMEKEY).isSet()) {
            saveMap.put(generateKey(getData(LASTCLEANTIMEKEY).keyList), lastCleanTimeReal)
        }
        return update(saveMap, inputBatch)
    }
}
