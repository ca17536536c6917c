/*
 * Keeps one Int field, fontVersion, in the "KVFontVersion" table, loading it by its generated key
 * on first access and caching it in fontVersion_real. The setter caches the value and marks the
 * entry set, and update() needs that mark before it writes anything. delete() removes the key.
 * Both methods pass the optional write batch on to the KVDomain base.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVFontVersionDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val FONTVERSIONKEY = "fontVersion"
    private var fontVersion_real:Int? = null
    var fontVersion:Int
        get() {
            if (fontVersion_real == null) {
                fontVersion_real = get(generateKey(getData(FONTVERSIONKEY).keyList), Int::class)
            }
            // If nothing is stored, the cache stays null. Each read then queries the store again
            // and returns 0.
            return fontVersion_real?:0
        }
        set(value) {
            fontVersion_real = value
            getData(FONTVERSIONKEY).set()
        }
    override fun getTableName(): String {
        return "KVFontVersion"
    }

    override fun delete(inputBatch:SimpleWriteBatch?): Boolean {
        val deleteList = ArrayList<String>()
        deleteList.add(generateKey(getData(FONTVERSIONKEY).keyList))
        return delete(deleteList, inputBatch)
    }

    override fun update(inputBatch:SimpleWriteBatch?): Boolean {
        val updateMap = LinkedHashMap<String,Any?>()
        if (getData(FONTVERSIONKEY).isSet) {
            updateMap.put(generateKey(getData(FONTVERSIONKEY).keyList),fontVersion_real)
        }
        return update(updateMap, inputBatch)
    }
}
