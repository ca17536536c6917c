/*
 * Binds the lecture-record delegate to one book and one user: getCommonKeyList returns bookId
 * followed by userVid, in that order.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
@Suppress("UNCHECKED_CAST")
class KVBookLectureRecord(bookId: String,userVid: String): KVBookLectureRecordDelegate() {
    private val commonKeyList: MutableList<Any> = mutableListOf(bookId,userVid)
    protected override fun getCommonKeyList(): List<Any> = commonKeyList

    private var reviewIdValue: String = ""

    private var offsetValue: Int = 0

}
