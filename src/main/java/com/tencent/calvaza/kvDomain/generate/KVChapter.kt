/*
 * Binds a KVChapterDelegate record to one chapter by exposing bookId and chapterUid, in that
 * order, as its common key list.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvDomain.customize.Reference
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass
import com.tencent.calvaza.model.customize.UnderLine

@KVDomainClass
 class KVChapter(bookId: String, chapterUid: Int)
     :KVChapterDelegate(){
    private val commonKeyList = mutableListOf<Any>(bookId,chapterUid)
    override fun getCommonKeyList(): List<Any> = commonKeyList
         
         
         
 }
