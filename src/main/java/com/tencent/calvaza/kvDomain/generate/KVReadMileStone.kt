/*
 * Binds the KVReadMileStone table to one book: the common key list holds only bookId, which
 * getCommonKeyList returns as is.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

/**
 * table class for KVReadMileStone
 */
@KVDomainClass
class KVReadMileStone constructor(bookId: String) : KVReadMileStoneDelegate() {

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }


    private val commonKeyList: MutableList<Any> = mutableListOf(bookId)
}
