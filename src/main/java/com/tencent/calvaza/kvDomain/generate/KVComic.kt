/*
 * Binds a KVComicDelegate record in the Comic table to a single bookId, which becomes its only
 * common key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass(tableName = "Comic")
class KVComic(bookId:String):KVComicDelegate(){
    private val commonKeyList = mutableListOf<Any>(bookId)
    override fun getCommonKeyList(): List<Any> = commonKeyList
    companion object{
        private val defaultBookProgressInfo = BookProgressInfo()
    }
}
