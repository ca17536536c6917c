package com.tencent.weread.kvDomain.generate

import com.tencent.weread.kvDomain.customize.ReviewData
import com.tencent.weread.kvdomain.annotation.KVDomainClass

@KVDomainClass
@Suppress("UNCHECKED_CAST")
class KVBookExtra(bookId: String): KVBookExtraDelegate() {
    /**
     * One instance shared by every KVBookExtra.
     */
    companion object{
        private val defaultReviewData = ReviewData()
    }
    /**
     * Entries are keyed by bookId alone.
     */
    private val commonKeyList: MutableList<Any> = mutableListOf(bookId)
    protected override fun getCommonKeyList(): List<Any> = commonKeyList

    private var reviewDataValue: ReviewData = defaultReviewData

}
