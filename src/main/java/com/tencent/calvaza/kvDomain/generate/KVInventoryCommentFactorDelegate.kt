/*
 * Keeps a list of strings, comments, in the "InventoryCommentFactor" table as one JSON array under
 * the key generated for "comments". The first read parses that JSON, falls back to an empty list,
 * and caches what KVMutableList.obtain returns. Assignment also goes through obtain, then marks
 * the entry set. update() writes comments_real only when the entry is marked, and delete() removes
 * the key. Both methods pass the optional batch on to KVDomain.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVInventoryCommentFactorDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val COMMENTSKEY = "comments"
    private var comments_real: MutableList<String>? = null
    var comments: MutableList<String>
        get() {
            if (comments_real == null) {
                val commentsJson = get(generateKey(getData(COMMENTSKEY).keyList))
                // A missing record is parsed from an empty string. If the parse gives null, an
                // empty ArrayList is used, so the getter still caches a list.
                val commentsTmp: MutableList<String>? = JSON.parseArray(commentsJson ?: "", String::class.java)
                val commentsDefault = commentsTmp ?: ArrayList<String>()
                comments_real = KVMutableList.obtain(getTableName(), COMMENTSKEY, getData(COMMENTSKEY), commentsDefault)
            }
            return comments_real!!
        }
        set(value) {
            comments_real = KVMutableList.obtain(getTableName(), COMMENTSKEY, getData(COMMENTSKEY), value)
            getData(COMMENTSKEY).set()
        }

    override fun delete(inputBatch:SimpleWriteBatch?): Boolean {
        val deleteList = ArrayList<String>()
        deleteList.add(generateKey(getData(COMMENTSKEY).keyList))
        return delete(deleteList, inputBatch)
    }

    override fun update(inputBatch:SimpleWriteBatch?): Boolean {
        val updateMap = LinkedHashMap<String,Any?>()
        if (getData(COMMENTSKEY).isSet) {
            updateMap.put(generateKey(getData(COMMENTSKEY).keyList), comments_real)
        }
        return update(updateMap, inputBatch)
    }

    override fun getTableName(): String {
        return "InventoryCommentFactor"
    }
}
