/*
 * Keeps the recent-book list of the StoryRecentBookList table under a single JSON-backed key,
 * bookInfos. On first access the getter parses the stored text into RecentBookInfo objects and
 * caches the result. The setter replaces the cache and marks the key. update() writes the cached
 * list only when the key is marked.
 */
package com.tencent.calvaza.kvDomain.generate

import com.alibaba.fastjson.JSON
import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.base.KVMutableList
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVStoryRecentBookListDelegate(needLogin: Boolean = true) : KVDomain(
    needLogin) {
    private val BOOKINFOLISTKEY = "bookInfos"
    /**
     * This is separate from the subclass's private field of the same name, and only this one is
     * read and written by the property.
     */
    private var bookInfoList_real: MutableList<KVStoryRecentBookList.RecentBookInfo>? = null

    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val keyList = arrayListOf<String>()
        keyList.add(generateKey(getData(BOOKINFOLISTKEY).keyList))
        return delete(keyList, inputBatch)
    }


    var bookInfoList:MutableList<KVStoryRecentBookList.RecentBookInfo>
        get() {
            if(bookInfoList_real== null){
                // A null parse result becomes an empty mutable list, so the assertion below cannot
                // fail after this branch.
                bookInfoList_real =  KVMutableList.obtain(tableName,BOOKINFOLISTKEY,getData(BOOKINFOLISTKEY),JSON.parseArray(get(generateKey(getData(BOOKINFOLISTKEY).keyList)) ?: "", KVStoryRecentBookList.RecentBookInfo::class.java) ?: mutableListOf())
            }
            return bookInfoList_real!!
        }
        set(value){
            bookInfoList_real =  KVMutableList.obtain(tableName,BOOKINFOLISTKEY,getData(BOOKINFOLISTKEY),value)
            getData(BOOKINFOLISTKEY).set()
        }

    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val data = mutableMapOf<String,Any?>()
        if(getData(BOOKINFOLISTKEY).isSet()){
            data[generateKey(getData(BOOKINFOLISTKEY).keyList)] = bookInfoList_real
        }
        return update(data,inputBatch)
    }

    override fun getTableName(): String {
        return "StoryRecentBookList"
    }


}
