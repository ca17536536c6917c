/*
 * Stores one MPCover object for each bookId in the "KVMPCover" table and caches it in memory after
 * the first read. setMPCover replaces the cache and marks the field. update writes the cover only
 * when the field is marked, and getFiledName recognises it by identity with the cached object.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.model.domain.MPCover

open class KVMPCover(bookId: String) : KVDomain() {

    private val commonKeyList: List<Any> = listOf(bookId)

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }

    /**
     * Null means not loaded, and a stored miss leaves it null, so every getMPCover call reads
     * again and returns a new empty MPCover.
     */
    private var cachedMpCover: MPCover? = null

    fun setMPCover(value: MPCover) {
        cachedMpCover = value
        getData("mpCover").set()
    }

    fun getMPCover(): MPCover {
        if (cachedMpCover == null) {
            cachedMpCover = get(generateKey(getData("mpCover").keyList), MPCover::class)
        }
        return cachedMpCover ?: MPCover()
    }

    override fun getTableName(): String {
        return "KVMPCover"
    }

    override fun update(batch: SimpleWriteBatch?): Boolean {
        val values = mutableListOf<Any>()
        if (getData("mpCover").isSet()) {
            // A marked field was set through setMPCover, so this returns the cached object that
            // getFiledName matches by identity.
            values.add(getMPCover())
        }

        return update(values, batch) { _, value -> getDataList()[getFiledName(value)]?.keyList ?: mutableListOf() }
    }

    override fun delete(batch: SimpleWriteBatch?): Boolean {
        val keyList = mutableListOf<String>()
        keyList.add(generateKey(getData("mpCover").keyList))
        return delete(keyList, batch)
    }

    protected fun getFiledName(any: Any?): String {
        return when {
            any === cachedMpCover -> "mpCover"
            else -> throw RuntimeException("illegal value")
        }
    }
}
