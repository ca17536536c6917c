package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch

class KVTrafficMonitor(domainName: String) : KVDomain() {
    private val commonKeyList: List<Any> = listOf(domainName)

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }

    private var len: Long? = null
    fun setLen(len: Long) {
        this.len = len
        getData("len").set()
    }

    fun getLen(): Long {
        if (null == len) {
            len = get(generateKey(getData("len").keyList), Long::class)
        }

        // Zero when nothing is stored; the 0 is not cached, so later calls read storage again.
        return len ?: 0
    }

    /**
     * 根据对象是否设置自动生成写入对象
     */
    override fun update(batch: SimpleWriteBatch?): Boolean {
        val value: MutableList<Any> = mutableListOf<Any>()
        // Only after setLen, so len is non-null and getLen returns it unchanged.
        if (getData("len").isSet()) {
            value.add(getLen())
        }
        return update(value, batch) { _, t2 ->
            getDataList()[getFiledName(t2)]?.keyList
                    ?: mutableListOf()
        }
    }

    /**
     * 根据定义的字段自动生成删除的key
     */
    override fun delete(batch: SimpleWriteBatch?): Boolean {
        val allKey = mutableListOf<String>()
        allKey.add(generateKey(getData("len").keyList))

        return delete(allKey, batch)
    }

    fun getFiledName(value: Any?): String {
        // Matches by equality, so the boxed value from getLen maps to "len".
        return when (value) {
            len -> "len"
            else -> throw RuntimeException("illegal value")
        }
    }

    override fun getTableName(): String {
        return "KVTrafficMonitor"
    }
}
