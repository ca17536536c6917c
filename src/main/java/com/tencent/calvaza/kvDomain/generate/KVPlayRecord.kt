/*
 * Binds a KVPlayRecord to a book and a key: getCommonKeyList returns the two constructor values in
 * the order bookId, key.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

/**
 * table class for KVPlayRecord
 * @param [bookId, key]
 */
@KVDomainClass
class KVPlayRecord constructor(bookId: String, key: String) : KVPlayRecordDelegate() {

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }


    private val commonKeyList: MutableList<Any> = mutableListOf(bookId, key)
}
