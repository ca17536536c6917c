/*
 * Keeps a list of string ids in the "KVBookReportIdList" table, stored as JSON text and exposed as
 * a KVMutableList built from the table name, the field key and its data handle. The getter builds
 * that list once and reuses it. The setter wraps a new list the same way and marks the field, so
 * update sends the wrapped list and delete removes the single key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
@Suppress("UNCHECKED_CAST")
abstract class KVBookReportIdListDelegate(needLogin: Boolean = true) : KVDomain(needLogin) {

    protected override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        var keyList = ArrayList<String>()
        with(keyList) {
            add(generateKey(getData(BOOKIDLISTKEY).getKeyList()))
        }
        return delete(keyList, inputBatch)
    }

    private val BOOKIDLISTKEY  = "bookIdList"
    private var bookIdList_real: MutableList<String>? = null
    var bookIdList: MutableList<String>
        get() {
            if(bookIdList_real == null){
                // The raw stored text goes to fastjson. A null read becomes "", and a null parse
                // result becomes an empty list; for example, stored ["a","b"] yields a two-element
                // list.
                bookIdList_real = KVMutableList.obtain(getTableName(),BOOKIDLISTKEY,getData(BOOKIDLISTKEY),
                    JSON.parseArray(get(generateKey(getData(BOOKIDLISTKEY).getKeyList())) ?: "",String::class.java)?: mutableListOf())
            }
            return bookIdList_real!!
        }
        set(value) {
            bookIdList_real = KVMutableList.obtain(getTableName(),BOOKIDLISTKEY,getData(BOOKIDLISTKEY),value)
            getData(BOOKIDLISTKEY).set()
        }

    protected override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        var map = linkedMapOf<String,Any?>()
        if(getData(BOOKIDLISTKEY).isSet()){
            map[generateKey(getData(BOOKIDLISTKEY).getKeyList())] = bookIdList_real
        }
        return update(map, inputBatch)
    }
    override fun getTableName(): String = "KVBookReportIdList"
}
