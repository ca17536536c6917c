/*
 * Keeps a list of FontItem in the "KVFontList" table as one JSON array under the key generated for
 * "fontList". The getter parses the stored JSON once and caches the list that KVMutableList.obtain
 * returns for it. The setter also passes the new list through obtain, then marks the entry set.
 * update() writes fontList_real only when the entry is marked, and delete() removes the key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVFontListDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {
    private val FONTLISTKEY = "fontList"
    private var fontList_real: MutableList<FontItem>? = null
    var fontList: MutableList<FontItem>
        get() {
            if (fontList_real == null) {
                val fontListJson = get(generateKey(getData(FONTLISTKEY).keyList))
                // A missing record is parsed from an empty string. If the parse gives null, an
                // empty ArrayList is used, so the cache gets filled even when nothing is stored.
                val fontListTmp: MutableList<FontItem>? = JSON.parseArray(fontListJson ?: "", FontItem::class.java)
                val fontListDefault = fontListTmp ?: ArrayList<FontItem>()
                fontList_real = KVMutableList.obtain(getTableName(), FONTLISTKEY, getData(FONTLISTKEY), fontListDefault)
            }
            return fontList_real!!
        }
        set(value) {
            fontList_real = KVMutableList.obtain(getTableName(), FONTLISTKEY, getData(FONTLISTKEY), value)
            getData(FONTLISTKEY).set()
        }

    override fun delete(inputBatch:SimpleWriteBatch?): Boolean {
        val deleteList = ArrayList<String>()
        deleteList.add(generateKey(getData(FONTLISTKEY).keyList))
        return delete(deleteList, inputBatch)
    }

    override fun update(inputBatch:SimpleWriteBatch?): Boolean {
        val updateMap = LinkedHashMap<String,Any?>()
        if (getData(FONTLISTKEY).isSet) {
            updateMap.put(generateKey(getData(FONTLISTKEY).keyList), fontList_real)
        }
        return update(updateMap, inputBatch)
    }

    override fun getTableName(): String {
        return "KVFontList"
    }
}
