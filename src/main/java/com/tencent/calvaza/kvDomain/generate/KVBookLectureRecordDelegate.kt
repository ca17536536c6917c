/*
 * Persists a review id and an integer offset for the "KVBookLectureRecord" table, each behind a
 * lazily loaded cache field that its setter overwrites and marks. delete always sends both keys,
 * while update sends only the fields whose handle reports isSet().
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
@Suppress("UNCHECKED_CAST")
abstract class KVBookLectureRecordDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {

    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        var keyList = ArrayList<String>()
        with(keyList) {
            add(generateKey(getData(REVIEWIDKEY).getKeyList()))
            add(generateKey(getData(OFFSETKEY).getKeyList()))
        }
        return delete(keyList, inputBatch)
    }
    private val REVIEWIDKEY  = "reviewId"
    private var reviewId_real: String? = null
    var reviewId: String
        get() {
            if(reviewId_real == null){
                // An absent entry leaves the cache null, so the getter falls back to an empty
                // string and queries the store again on the next read.
                reviewId_real = get(generateKey(getData(REVIEWIDKEY).getKeyList()), String::class) as String?
            }
            return reviewId_real?:""
        }
        set(value) {
            reviewId_real = value
            getData(REVIEWIDKEY).set()
        }

    private val OFFSETKEY  = "offset"
    private var offset_real: Int? = null
    var offset: Int
        get() {
            if(offset_real == null){
                offset_real = get(generateKey(getData(OFFSETKEY).getKeyList()), Int::class) as Int?
            }
            return offset_real?:0
        }
        set(value) {
            offset_real = value
            getData(OFFSETKEY).set()
        }

    /**
     * Declared public, unlike the protected update in the other delegates, so callers outside the
     * class can flush this record directly. When both fields are set, the map holds reviewId, then
     * offset.
     */
    public override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        var map = linkedMapOf<String,Any?>()
        if(getData(REVIEWIDKEY).isSet()){
            map[generateKey(getData(REVIEWIDKEY).getKeyList())] = reviewId_real
        }
        if(getData(OFFSETKEY).isSet()){
            map[generateKey(getData(OFFSETKEY).getKeyList())] = offset_real
        }
        return update(map, inputBatch)
    }
    override fun getTableName(): String = "KVBookLectureRecord"
}
