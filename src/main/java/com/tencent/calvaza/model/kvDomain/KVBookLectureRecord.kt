/*
 * Holds a review id and a reading offset for one book and user pair, each under its own key built
 * from bookId and userVid plus the field. Getters read lazily and cache the result. Setters store
 * the value and mark the field, so update writes only marked fields, while delete removes both
 * keys.
 */
package com.tencent.calvaza.model.kvDomain

import com.github.hf.leveldb.util.SimpleWriteBatch

class KVBookLectureRecord(bookId: String, userVid: String) : KVDomain() {
    private var reviewIdCache: String? = null
    private var offsetCache: Int? = null
    private val commonKeyList: List<Any> = listOf(bookId, userVid)

    override fun getTableName(): String {
        return "KVBookLectureRecord"
    }

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }

    fun getReviewId(): String {
        if (reviewIdCache == null) {
            reviewIdCache = get(generateKey(getData("reviewId").keyList), String::class)
        }
        // An absent review id reads as "" without being cached, so each call queries the store
        // until a value is set.
        return reviewIdCache ?: ""
    }

    fun setReviewId(value: String) {
        reviewIdCache = value
        getData("reviewId").set()
    }

    fun getOffset(): Int {
        if (offsetCache == null) {
            offsetCache = get(generateKey(getData("offset").keyList), Int::class)
        }
        return offsetCache ?: 0
    }

    fun setOffset(offset: Int) {
        offsetCache = offset
        getData("offset").set()
    }

    override fun update(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<Any> = ArrayList()
        if (getData("reviewId").isSet) {
            list.add(getReviewId())
        }
        if (getData("offset").isSet) {
            list.add(getOffset())
        }
        // The lambda maps each value back to its field's key list. getFiledName matches by
        // equality, so the String review id and the Int offset are told apart by type, and an
        // unmatched value throws.
        return update(list, writeBatch) { _, value -> dataList[getFiledName(value)]?.keyList ?: ArrayList() }
    }

    override fun delete(writeBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<String> = ArrayList()
        list.add(generateKey(getData("reviewId").keyList))
        list.add(generateKey(getData("offset").keyList))
        return delete(list, writeBatch)
    }

    fun getFiledName(o: Any): String {
        if (o == reviewIdCache) {
            return "reviewId"
        }
        if (o == offsetCache) {
            return "offset"
        }
        throw RuntimeException("illegal value")
    }
}
