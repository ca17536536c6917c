/*
 * Stores one nullable string per key in the "ReactStorage" table, using the constructor key as the
 * only common key part. setValue caches the string and flags the field, and update writes only
 * flagged fields, mapping each written object back to its key list through getFiledName. getValue
 * reads storage lazily and caches any non-null result.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch

class KVReactStorage(val key: String) : KVDomain() {
    override fun getCommonKeyList(): List<Any> {
        return listOf(key)
    }

    private var value: String? = null
    fun setValue(value: String) {
        this.value = value
        getData(FIELD_VALUE).set()
    }

    fun getValue(): String? {
        if (null == value) {
            value = get(generateKey(getData(FIELD_VALUE).keyList), String::class)
        }

        return value
    }

    /**
     * 根据对象是否设置自动生成写入对象
     */
    override fun update(batch: SimpleWriteBatch?): Boolean {
        val value: MutableList<Any> = mutableListOf<Any>()
        if (getData(FIELD_VALUE).isSet()) {
            getValue()?.apply {
                value.add(this)
            }
        }

        // The lambda gets each collected object as t2. getValue returns the cached instance
        // itself, so the === check in getFiledName resolves it to FIELD_VALUE.
        return update(value, batch) { _, t2 ->
            getDataList()[getFiledName(t2)]?.keyList ?: mutableListOf()
        }
    }

    /**
     * 根据定义的字段自动生成删除的key
     */
    override fun delete(batch: SimpleWriteBatch?): Boolean {
        val allKey = mutableListOf<String>()
        allKey.add(generateKey(getData(FIELD_VALUE).keyList))

        return delete(allKey, batch)
    }

    fun getFiledName(value: Any?): String {
        return when {
            value === this.value -> FIELD_VALUE
            else -> throw RuntimeException("illegal value")
        }
    }

    override fun getTableName(): String {
        return "ReactStorage"
    }

    companion object {
        const val FIELD_VALUE = "value"
    }
}
