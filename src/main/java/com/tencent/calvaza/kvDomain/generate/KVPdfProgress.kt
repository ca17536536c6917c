/*
 * Binds the PdfProgress table to one book: the common key list holds only bookId, which
 * getCommonKeyList returns as is.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass(tableName = "PdfProgress")
class KVPdfProgress constructor(bookId: String) : KVPdfProgressDelegate() {

    override fun getCommonKeyList(): List<Any> {
        return commonKeyList
    }


    private val commonKeyList: MutableList<Any> = mutableListOf(bookId)
}
