/*
 * Keeps a comic's last-read BookProgressInfo in the Comic table. The value is loaded lazily into
 * lastRead_real. The setter caches it and marks the entry set, update writes it only when isSet()
 * is true, and delete always removes its key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.github.hf.leveldb.util.SimpleWriteBatch
import com.tencent.calvaza.kvDomain.base.KVDomain
import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainDelegate

@KVDomainDelegate
abstract class KVComicDelegate(needLogin: Boolean = true):KVDomain(needLogin) {
    override fun getTableName(): String = "Comic"
    private var lastRead_real:BookProgressInfo? = null
         
    private val LASTREADKEY  = "lastRead"
    override fun delete(inputBatch: SimpleWriteBatch?): Boolean {
        val deleteList = mutableListOf<String>()
        deleteList.add(generateKey( getData(LASTREADKEY).getKeyList()))
        return delete(deleteList,inputBatch)
    } 
    var lastRead:BookProgressInfo
        get() {
            if (lastRead_real == null) {
                this.lastRead_real = get(generateKey( getData(LASTREADKEY).getKeyList()), BookProgressInfo::class)
            }
            // When nothing is stored, a new BookProgressInfo is returned on each call and is not
            // cached. Edits to it are not kept unless it is assigned back through the setter.
            return lastRead_real ?: BookProgressInfo()
        } 
        set(value) {
            this.lastRead_real = value 
            getData(LASTREADKEY).set()
        }
        
    override fun update(inputBatch: SimpleWriteBatch?): Boolean {
        val data = mutableMapOf<String,Any?>()
        if (getData(LASTREADKEY).isSet()){
            data.put(generateKey(getData(LASTREADKEY).getKeyList()), lastRead_real)
        }
        return update(data,inputBatch)
    }
    
}
