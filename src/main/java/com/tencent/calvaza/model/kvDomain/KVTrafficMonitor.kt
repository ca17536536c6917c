/*
 * Persists one Long length per domain name in the "KVTrafficMonitor" table. Setting len caches the
 * value and flags the field, and update writes it only when flagged. delete always passes the len
 * key, whether or not it was flagged.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch

class KVTrafficMonitor(domainName: String) : KVDomain() {
    private val commonKeyList: List<Any> = listOf(domainName)

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }

    private var mLen: Long? = null

    /** Zero when nothing is stored; the 0 is not cached, so later reads look in storage again. */
    var len: Long
        get() {
            if (null == mLen) {
                mLen = get(generateKey(getData("len").keyList), Long::class)
            }
            return mLen ?: 0
        }
        set(len) {
            this.mLen = len
            getData("len").set()
        }

    /**
     * 根据对象是否设置自动生成写入对象
     */
    override fun update(batch: SimpleWriteBatch?): Boolean {
        val value: MutableList<Any> = mutableListOf<Any>()
        if (getData("len").isSet()) {
            value.add(len)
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
        return when (value) {
            // Unlike the === checks in KVReactStorage and OfflineRequest, when(value) compares
            // with equals. Any Long equal to mLen resolves to "len", including the boxed len added
            // in update, and any other value throws.
            mLen -> "len"
            else -> throw RuntimeException("illegal value")
        }
    }

    override fun getTableName(): String {
        return "KVTrafficMonitor"
    }
}
