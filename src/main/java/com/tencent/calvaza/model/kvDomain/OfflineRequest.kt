/*
 * Keeps one OfflineRequestData per integer request id in the "OfflineRequest" table. setRequest
 * caches the object and flags the field, update writes it only when flagged, and delete passes its
 * key unconditionally. A read goes to storage only while nothing is cached.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.offlineresend.OfflineRequestData

class OfflineRequest(requestId: Int) : KVDomain() {
    private val commonKeyList: List<Any> = listOf(requestId)

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }

    private var request: OfflineRequestData? = null
    fun setRequest(request: OfflineRequestData) {
        this.request = request
        getData("request").set()
    }

    fun getRequest(): OfflineRequestData {
        if (null == request) {
            request = get(generateKey(getData("request").keyList), OfflineRequestData::class)
        }

        // When storage has nothing, a fresh empty OfflineRequestData is returned but never cached.
        // Each such call yields a new object, and the next call reads storage again.
        return request ?: OfflineRequestData()
    }

    /**
     * 根据对象是否设置自动生成写入对象
     */
    override fun update(batch: SimpleWriteBatch?): Boolean {
        val value: MutableList<Any> = mutableListOf<Any>()
        if (getData("request").isSet()) {
            value.add(getRequest())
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
        allKey.add(generateKey(getData("request").keyList))

        return delete(allKey, batch)
    }

    fun getFiledName(value: Any?): String {
        return when {
            // Matches by identity, so an equal but distinct OfflineRequestData object throws.
            value === request -> "request"
            else -> throw RuntimeException("illegal value")
        }
    }

    override fun getTableName(): String {
        return "OfflineRequest"
    }
}
