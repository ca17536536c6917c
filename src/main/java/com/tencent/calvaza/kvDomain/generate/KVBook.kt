package com.tencent.calvaza.kvDomain.generate

import com.tencent.calvaza.kvDomain.customize.progress.BookProgressInfo
import com.tencent.calvaza.kvdomain.annotation.KVDomainClass

@KVDomainClass
class KVBook (bookId:String) : KVBookDelegate
() {

    // Keys of this domain are scoped by the book id
    override val commonKeyList: MutableList<Any>

    // commonKeyList is declared without an initializer, so this block must assign it. bookId is
    // its single element.
    init {
        commonKeyList = ArrayList()
        commonKeyList.add(bookId)
    }

    private var chapterSize: Int = 0

    private var currentProgress: Int = 0

    private var intenProgress: BookProgressInfo? = null

    private var translateBestMarkReset: Boolean = false

    private var translateBookmarkReset: Boolean = false

    private var translateFriendReviewReset: Boolean = false

    private var translateMyReviewReset: Boolean = false
}
