/*
 * Keeps one nullable string per key in the KVDeviceRelatedStorage table, exposed as the value
 * property. Reading fetches from the store once and caches a non-null result. Assigning caches the
 * value and marks the field, which update then writes and delete removes.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch

class KVDeviceRelatedStorage(val key: String) : KVDomain() {
    override fun getTableName(): String {
        return "KVDeviceRelatedStorage"
    }

    override fun getCommonKeyList(): List<Any> {
        return listOf(key)
    }

    private var valueCache: String? = null

    var value: String?
        get() {
            if (valueCache == null) {
                valueCache = get(generateKey(getData(FIELD_VALUE).keyList), String::class)
            }
            return valueCache
        }
        set(value) {
            // Assigning null still marks the field, but update then reads the stored value again
            // and writes only if it is non-null.
            valueCache = value
            getData(FIELD_VALUE).set()
        }

    override fun update(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<Any> = ArrayList()
        if (getData(FIELD_VALUE).isSet) {
            val value = this.value
            if (value != null) {
                list.add(value)
            }
        }
        return update(list, writeBatch) { _, value -> dataList[getFiledName(value)]?.keyList ?: ArrayList() }
    }

    override fun delete(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<String> = ArrayList()
        list.add(generateKey(getData(FIELD_VALUE).keyList))
        return delete(list, writeBatch)
    }

    fun getFiledName(o: Any): String {
        // Matches by identity against valueCache, the same object the getter handed to update.
        if (o === valueCache) {
            return FIELD_VALUE
        }
        throw RuntimeException("illegal value")
    }

    companion object {
        const val FIELD_VALUE = "value"
    }

}
