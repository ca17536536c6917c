/*
 * Keeps one ReviewData object in the "KVBookExtra" table, using the same cache-and-flag pattern as
 * the other delegates. The getter loads and caches it on first access. The setter replaces the
 * cache and marks the field, and update or delete send this single key to the base class.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.customize.ReviewData
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
@Suppress("UNCHECKED_CAST")
abstract class KVBookExtraDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {

    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        var keyList = ArrayList<String>()
        with(keyList) {
            add(generateKey(getData(REVIEWDATAKEY).getKeyList()))
        }
        return delete(keyList, inputBatch)
    }

    private val REVIEWDATAKEY  = "reviewData"
    private var reviewData_real: ReviewData? = null
    var reviewData: ReviewData
        get() {
            if(reviewData_real == null){
                reviewData_real = get(generateKey(getData(REVIEWDATAKEY).getKeyList()), ReviewData::class) as ReviewData?
            }
            // When nothing is stored, a new ReviewData is returned on every call and not cached,
            // so changes made to that object are lost unless it is assigned back through the
            // setter.
            return reviewData_real?: ReviewData()
        }
        set(value) {
            reviewData_real = value
            getData(REVIEWDATAKEY).set()
        }

    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        var map = linkedMapOf<String,Any?>()
        if(getData(REVIEWDATAKEY).isSet()){
            map[generateKey(getData(REVIEWDATAKEY).getKeyList())] = reviewData_real
        }
        return update(map, inputBatch)
    }
    override fun getTableName(): String = "KVBookExtra"
}
