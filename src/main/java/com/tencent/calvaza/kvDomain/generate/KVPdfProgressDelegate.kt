/*
 * Persists two numeric fields, pageProgress and timeStamp, for the "PdfProgress" table through
 * KVDomain. Each getter reads its value on first access and caches it in a nullable field. Each
 * setter caches the new value and marks the field set. Update writes only the marked fields, while
 * delete removes both entries.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

/**
 * table class for PdfProgress
 */
@KVDomainDelegate
abstract class KVPdfProgressDelegate constructor(needLogin: Boolean = true) : KVDomain(needLogin) {

    override fun getTableName(): String {
        return "PdfProgress"
    }

    private var pageProgress_real: Int? = null
    var pageProgress: Int
        get() {
            // If the store returns null, the cache stays null, so every later read queries again
            // and yields 0.
            if (this.pageProgress_real == null) {
                this.pageProgress_real = this.get(this.generateKey(this.getData(PAGEPROGRESSKEY).keyList), Int::class) as Int?
            }
            return this.pageProgress_real ?: 0
        }
        set(value) {
            this.pageProgress_real = value
            getData(PAGEPROGRESSKEY).set()
        }

    private var timeStamp_real: Long? = null
    var timeStamp: Long
        get() {
            if (this.timeStamp_real == null) {
                this.timeStamp_real = this.get(this.generateKey(this.getData(TIMESTAMPKEY).keyList), Long::class) as Long?
            }
            return this.timeStamp_real ?: 0
        }
        set(value) {
            this.timeStamp_real = value
            getData(TIMESTAMPKEY).set()
        }

    private val PAGEPROGRESSKEY = "pageProgress"
    private val TIMESTAMPKEY = "timeStamp"

    /**
     * Both keys are removed whether or not either field was set.
     */
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = ArrayList<String>()
        keyList.add(this.generateKey(this.getData(PAGEPROGRESSKEY).keyList))
        keyList.add(this.generateKey(this.getData(TIMESTAMPKEY).keyList))
        return this.delete(keyList, inputBatch)
    }

    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val inputData = LinkedHashMap<String, Any?>()
        // For example, after setting only pageProgress to 12, the map holds one entry and no
        // timeStamp value is passed.
        if (this.getData(PAGEPROGRESSKEY).isSet())
            inputData[this.generateKey(this.getData(PAGEPROGRESSKEY).keyList)] = this.pageProgress_real
        if (this.getData(TIMESTAMPKEY).isSet())
            inputData[this.generateKey(this.getData(TIMESTAMPKEY).keyList)] = this.timeStamp_real
        return this.update(inputData, inputBatch)
    }
}
