/*
 * Stores a list of comment strings for one integer id as JSON in the InventoryCommentFactor table.
 * The first read is cached in memory, and setComments only marks the field. update writes the
 * marked field and delete removes its key, each through the base class with an optional batch.
 */
package com.tencent.calvaza.model.kvDomain

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch

class InventoryCommentFactor(id: Int) : KVDomain() {
    private var commentsCache: List<String>? = null
    private val commonKeyList: List<Any> = listOf(id)

    override fun getTableName(): String {
        return "InventoryCommentFactor"
    }

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }

    fun getComments(): List<String> {
        if (commentsCache == null) {
            // A missing value is parsed from empty text; if that yields null, the cache stays
            // null, an empty list is returned, and the next call reads the store again.
            commentsCache = JSON.parseArray(get(generateKey(getData("comments").keyList)) ?: "", String::class.java)
        }
        return commentsCache ?: ArrayList()
    }

    fun setComments(value: List<String>) {
        commentsCache = value.toList()
        getData("comments").set()
    }

    override fun update(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<Any> = ArrayList()
        if (getData("comments").isSet) {
            list.add(getComments())
        }
        return update(list, writeBatch) { _, value -> dataList[getFiledName(value)]?.keyList ?: ArrayList() }
    }

    override fun delete(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<String> = ArrayList()
        list.add(generateKey(getData("comments").keyList))
        return delete(list, writeBatch)
    }

    fun getFiledName(o: Any): String {
        if (o === commentsCache) {
            return "comments"
        }
        throw RuntimeException("illegal value")
    }
}
