/*
 * Stores one optional cache-file string per key in the KVCommonStorage table. It uses the same
 * lazy read, cache and mark-then-write pattern as the other KV domains. The key alone forms the
 * common key list, so instances built with the same key address the same stored entry.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch

class KVCommonStorage : KVDomain {
    val key: String
    override fun getTableName(): String {
        return "KVCommonStorage"
    }

    override fun getCommonKeyList(): List<Any> {
        return listOf(key)
    }

    private var cacheFileCache: String? = null

    constructor(key: String) {
        this.key = key
    }

    fun getCacheFile(): String? {
        if (cacheFileCache == null) {
            cacheFileCache = get(generateKey(getData(FIELD_CACHE_FILE).keyList), String::class)
        }
        // Unlike the sibling getters, this returns null when nothing is stored.
        return cacheFileCache
    }

    fun setCacheFile(value: String) {
        cacheFileCache = value
        getData(FIELD_CACHE_FILE).set()
    }

    override fun update(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<Any> = ArrayList()
        if (getData(FIELD_CACHE_FILE).isSet) {
            val cacheFile = getCacheFile()
            if (cacheFile != null) {
                list.add(cacheFile)
            }
        }
        return update(list, writeBatch) { _, value -> dataList[getFiledName(value)]?.keyList ?: ArrayList() }
    }

    override fun delete(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<String> = ArrayList()
        list.add(generateKey(getData(FIELD_CACHE_FILE).keyList))
        return delete(list, writeBatch)
    }

    fun getFiledName(o: Any): String {
        // The identity check holds because update adds the very string held in cacheFileCache.
        if (o === cacheFileCache) {
            return FIELD_CACHE_FILE
        }
        throw RuntimeException("illegal value")
    }

    companion object {
        const val FIELD_CACHE_FILE = "cacheFile"
    }
}
