/*
 * Stores two auto-read settings, colorIndex and speed, through KVDomain. Both are exposed as
 * non-null values with defaults of 0 and 15. A read loads from storage lazily, and a write marks
 * the field for the next update call.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVAutoReadDelegate(needLogin: Boolean = true) : KVDomain
(needLogin = needLogin) {

    override fun getTableName(): String = "KVAutoRead"

    // Unlike the nullable delegates, the getter has no set-flag check. A missing stored value is
    // not cached, so each read queries storage again and returns 0 until a value is stored or
    // assigned.
    public var colorIndex: Int
        get() {
            if (colorIndexReal == null) {
                colorIndexReal = get(generateKey(getData(COLORINDEXKEY).keyList), Int::class) as Int?
            }
            return colorIndexReal ?: 0
        }
        set(value) {
            colorIndexReal = value
            getData(COLORINDEXKEY).set()
        }
    private var colorIndexReal: Int? = null

    public var speed: Int
        get() {
            if (speedReal == null) {
                speedReal = get(generateKey(getData(SPEEDKEY).keyList), Int::class) as Int?
            }
            // If speed was never stored or set, this returns 15, but update() skips it, so the
            // default is never persisted.
            return speedReal ?: 15
        }
        set(value) {
            speedReal = value
            getData(SPEEDKEY).set()
        }
    private var speedReal: Int? = null

    private val COLORINDEXKEY = "colorIndex"

    private val SPEEDKEY = "speed"

    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = ArrayList<String>()
        keyList.add(generateKey(getData(COLORINDEXKEY).keyList))
        keyList.add(generateKey(getData(SPEEDKEY).keyList))
        return delete(keyList, inputBatch)
    }

    // A field is saved only after its setter has run. Reading a default does not mark the field,
    // so defaults are left out of the save.
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val saveMap = LinkedHashMap<String, Any?>()
        if (getData(COLORINDEXKEY).isSet()) {
            saveMap.put(generateKey(getData(COLORINDEXKEY).keyList), colorIndexReal)
        }
        if (getData(SPEEDKEY).isSet()) {
            saveMap.put(generateKey(getData(SPEEDKEY).keyList), speedReal)
        }
        return update(saveMap, inputBatch)
    }
}
