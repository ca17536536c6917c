package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvDomain.customize.Reference
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass
import com.tencent.calvaza.model.customize.UnderLine

@KVDomainClass
 class KVChapter(bookId: String, chapterUid: Int)
     :KVChapterDelegate(){
    /**
     * The key parts are bookId then chapterUid, so each instance addresses one chapter of one
     * book.
     */
    override val commonKeyList = mutableListOf<Any>(bookId,chapterUid)
    private var referenceBookTitles:List<Reference> = listOf()
         
    private var underLines:List<UnderLine> = listOf()
         
    /**
     * Default 0 matches the delegate getter's fallback when nothing is stored.
     */
    private var underLineSynckey:Long = 0
         
    private var underlineTranslateSynckey:Long = 0
 }
