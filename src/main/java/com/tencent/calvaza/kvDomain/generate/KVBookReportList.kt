/*
 * Binds the report-list delegate to one book with a single common key made by prefixing the id, so
 * bookId "42" gives "book_report_42".
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
@Suppress("UNCHECKED_CAST")
class KVBookReportList(bookId: String): KVBookReportListDelegate() {
    private val commonKeyList: MutableList<Any> = mutableListOf("book_report_" + bookId)
    protected override fun getCommonKeyList(): List<Any> = commonKeyList

    private var taskListValue: MutableList<OfflineReadingInfoWithType> = mutableListOf()

}
