/*
 * Binds the book-extra delegate to one book: the given bookId is the sole entry of the list
 * returned by getCommonKeyList.
 */
package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvDomain.customize.ReviewData
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
@Suppress("UNCHECKED_CAST")
class KVBookExtra(bookId: String): KVBookExtraDelegate() {
    companion object{
        /**
         * One ReviewData instance shared by every KVBookExtra.
         */
        private val defaultReviewData = ReviewData()
    }
    private val commonKeyList: MutableList<Any> = mutableListOf(bookId)
    protected override fun getCommonKeyList(): List<Any> = commonKeyList

    private var reviewDataValue: ReviewData = defaultReviewData

}
