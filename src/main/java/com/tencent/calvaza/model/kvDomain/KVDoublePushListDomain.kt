/*
 * Keeps an ordered list of items of type T for a KVDomain, loaded from one stored JSON array and
 * editable at both ends. append, prepend, deleteItems and every reader first call
 * acquireReviewIdsIfNeeded, which fills idList from storage once per instance. Later edits change
 * only that in-memory list and mark the "@idList" field with set(). update writes idList only when
 * the field is marked, and getFiledName maps the list back to its field key.
 */
package com.tencent.calvaza.model.kvDomain

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import java.util.LinkedList

@Suppress("UNCHECKED_CAST")
abstract class KVDoublePushListDomain<T> : KVDomain() {

    /**
     * Set before the read starts, so a missing, blank or empty stored value is not read again; the
     * list then starts empty.
     */
    private var isIdListAcquired = false
    private val idList = LinkedList<T>()
    private val idListKey = "@idList"

    abstract fun getListItemClsNameForParse(): Class<T>

    private fun acquireReviewIdsIfNeeded() {
        if (!isIdListAcquired) {
            isIdListAcquired = true
            idList.clear()

            val idListArray = get(generateKey(getData(idListKey).keyList)) ?: return
            if(idListArray.isBlank()) {
                return
            }
            // getListItemClsNameForParse decides the element class that each JSON entry is turned
            // into.
            val items = JSON.parseArray(idListArray, getListItemClsNameForParse())
            if (items.isNullOrEmpty()) {
                return
            }
            for (item in items) {
                idList.add(item)
            }
        }
    }

    fun append(list: List<T>) {
        acquireReviewIdsIfNeeded()
        for (item in list) {
            idList.add(item)
        }
        getData(idListKey).set()
    }

    fun prepend(list: List<T>) {
        acquireReviewIdsIfNeeded()
        // Pushing from last to first keeps the given order: prepending [a, b] onto [c] pushes b,
        // then a, giving [a, b, c].
        for(i in list.size - 1 downTo 0) {
            idList.push(list[i])
        }
        getData(idListKey).set()
    }

    fun getHeadReviewList(limit: Int): List<T>? {
        acquireReviewIdsIfNeeded()
        // An empty list gives null, while a limit of zero or less on a non-empty list gives an
        // empty list.
        if (idList.isEmpty()) {
            return null
        }
        val reviewList = mutableListOf<T>()
        val len = Math.min(limit, idList.size)
        for (i in 0 until len) {
            reviewList.add(idList[i])
        }
        return reviewList
    }

    fun getReviewListAfter(item: T, limit: Int, excludeItem: Boolean = false): List<T>? {
        acquireReviewIdsIfNeeded()
        var index = -1
        // Only the first equal item is used as the anchor.
        for ((i, id) in idList.withIndex()) {
            if (id == item) {
                index = i
                break
            }
        }
        if (index < 0) {
            return null
        }
        // With ids [a, b, c], item b and limit 5, excludeItem false gives [c], and true starts at
        // the anchor and gives [b, c].
        val startPos = when {
            excludeItem -> index
            else -> index + 1
        }
        // An anchor at the last position with excludeItem false gives null, not an empty list.
        if (startPos >= idList.size) {
            return null
        }
        val reviewList = mutableListOf<T>()
        for (i in 0 until limit) {
            if (i + startPos >= idList.size) {
                break
            }
            reviewList.add(idList[i + startPos])
        }
        return reviewList
    }

    fun getCount(): Int {
        acquireReviewIdsIfNeeded()
        return idList.size
    }

    override fun update(batch: SimpleWriteBatch?): Boolean {
        val values = mutableListOf<Any>()
        if (getData(idListKey).isSet()) {
            values.add(idList)
        }
        return update(values, batch) { _, value -> getDataList()[getFiledName(value)]?.keyList ?: mutableListOf() }
    }

    /**
     * Only the stored key is removed, and the in-memory idList is left as it is.
     */
    override fun delete(batch: SimpleWriteBatch?): Boolean {
        val keyList = mutableListOf<String>()
        keyList.add(generateKey(getData(idListKey).keyList))
        return delete(keyList, batch)
    }

    fun deleteItems(items: List<T>) {
        acquireReviewIdsIfNeeded()
        val iterator = idList.iterator()
        while (iterator.hasNext()) {
            // contains compares with equals, so every occurrence of each listed item is removed.
            if (items.contains(iterator.next())) {
                iterator.remove()
            }
        }
        getData(idListKey).set()
    }

    fun clear() {
        // Only marks the id list as modified; the cached ids are left untouched
        getData(idListKey).set()
    }

    protected fun getFiledName(any: Any?): String {
        return when (any) {
            idList -> idListKey
            else -> throw RuntimeException("illegal value")
        }
    }

}
