/*
 * Persists three playback fields, progress, posInChar and contentLength, for the "KVPlayRecord"
 * table through KVDomain. Each getter loads its value on first access into a nullable cache, and
 * each setter stores into the cache and marks the field set. Update sends only the marked fields,
 * while delete removes all three keys.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

/**
 * table class for KVPlayRecord
 */
@KVDomainDelegate
abstract class KVPlayRecordDelegate constructor(needLogin: Boolean = true) : KVDomain(needLogin) {

    override fun getTableName(): String {
        return "KVPlayRecord"
    }

    /**
     * A null cache means not yet loaded or nothing stored; the getter then falls back to 0f.
     */
    private var progress_real: Float? = null
    var progress: Float
        get() {
            // When the store returns null the cache stays null, so the next access reads again.
            if (this.progress_real == null) {
                this.progress_real = this.get(this.generateKey(this.getData(PROGRESSKEY).keyList), Float::class) as Float?
            }
            return this.progress_real ?: 0f
        }
        set(value) {
            this.progress_real = value
            getData(PROGRESSKEY).set()
        }

    private var posInChar_real: Int? = null
    var posInChar: Int
        get() {
            if (this.posInChar_real == null) {
                this.posInChar_real = this.get(this.generateKey(this.getData(POSINCHARKEY).keyList), Int::class) as Int?
            }
            // Unlike progress, a missing value here comes back as -1, not 0.
            return this.posInChar_real ?: -1
        }
        set(value) {
            this.posInChar_real = value
            getData(POSINCHARKEY).set()
        }

    private var contentLength_real: Int? = null
    var contentLength: Int
        get() {
            if (this.contentLength_real == null) {
                this.contentLength_real = this.get(this.generateKey(this.getData(CONTENTLENGTHKEY).keyList), Int::class) as Int?
            }
            // A missing value is returned as -1, the same default as posInChar.
            return this.contentLength_real ?: -1
        }
        set(value) {
            this.contentLength_real = value
            getData(CONTENTLENGTHKEY).set()
        }

    private val PROGRESSKEY = "progress"
    private val POSINCHARKEY = "posInChar"
    private val CONTENTLENGTHKEY = "contentLength"

    /**
     * All three keys are removed in one call that shares the optional batch.
     */
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = ArrayList<String>()
        keyList.add(this.generateKey(this.getData(PROGRESSKEY).keyList))
        keyList.add(this.generateKey(this.getData(POSINCHARKEY).keyList))
        keyList.add(this.generateKey(this.getData(CONTENTLENGTHKEY).keyList))
        return this.delete(keyList, inputBatch)
    }

    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        // A LinkedHashMap keeps the entries in field order; with no field set, the base update
        // receives an empty map.
        val inputData = LinkedHashMap<String, Any?>()
        if (this.getData(PROGRESSKEY).isSet())
            inputData[this.generateKey(this.getData(PROGRESSKEY).keyList)] = this.progress_real
        if (this.getData(POSINCHARKEY).isSet())
            inputData[this.generateKey(this.getData(POSINCHARKEY).keyList)] = this.posInChar_real
        if (this.getData(CONTENTLENGTHKEY).isSet())
            inputData[this.generateKey(this.getData(CONTENTLENGTHKEY).keyList)] = this.contentLength_real
        return this.update(inputData, inputBatch)
    }
}
