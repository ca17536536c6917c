package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVBook (bookId:String) : KVBookDelegate
() {

    // Keys of this domain are scoped by the book id
    private val commonKeyList: MutableList<Any>
    override fun getCommonKeyList(): List<Any> = commonKeyList

    // commonKeyList is declared without an initializer, so this block must assign it. bookId is
    // its single element.
    init {
        commonKeyList = ArrayList()
        commonKeyList.add(bookId)
    }







}
