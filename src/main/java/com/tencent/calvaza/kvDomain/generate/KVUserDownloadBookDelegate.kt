/*
 * Keeps one string list in the "KVUserDownloadBook" table, stored as a JSON array. The list is
 * loaded lazily and written back by update() only when its entry reports isSet(). delete() removes
 * its single key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
internal abstract class KVUserDownloadBookDelegate(needLogin: Boolean = true): KVDomain(needLogin) {

    private val BOOKLISTKEY : String = "bookList"


    override fun getTableName(): String {
        return "KVUserDownloadBook"
    }

    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val list: MutableList<String> = mutableListOf()
        list.add(generateKey(getData(BOOKLISTKEY).keyList))
        return delete(list, inputBatch)
    }
    var bookList: MutableList<String>
        get() {
            if (bookList_real == null) {
                // A missing stored value becomes an empty string before parsing, and a null parse
                // result falls back to an empty ArrayList, so the getter starts from an empty list
                // instead of failing.
                val list: List<String> = JSON.parseArray(get(generateKey(getData(BOOKLISTKEY).keyList)) ?: "", String::class.java) ?: ArrayList()
                bookList_real = KVMutableList.obtain(tableName, BOOKLISTKEY, getData(BOOKLISTKEY), list)
            }
            return bookList_real!!
        }
        set(value) {
            // An assigned list is wrapped through KVMutableList.obtain with this key's data entry,
            // just like a loaded one.
            bookList_real = KVMutableList.obtain(tableName, BOOKLISTKEY, getData(BOOKLISTKEY), value)
            getData(BOOKLISTKEY).set()
        }
    private  var bookList_real : MutableList<String>? = null

    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val map: MutableMap<String, Any?> = mutableMapOf()
        if(getData(BOOKLISTKEY).isSet()){
            map[generateKey(getData(BOOKLISTKEY).keyList)] = bookList_real
        }
        return update(map, inputBatch)
    }


}
