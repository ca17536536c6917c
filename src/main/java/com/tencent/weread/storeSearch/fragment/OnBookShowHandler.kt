package com.tencent.weread.storeSearch.fragment

import com.qmuiteam.qmui.exposure.ExposureType
import com.tencent.weread.buscollect.BusLog
import com.tencent.weread.storeSearch.domain.SearchBook

internal class OnBookShowHandler(private val fragment: SearchFragment, private val info: SearchBook): (ExposureType) -> Unit {
    override fun invoke(it: ExposureType) {
        // The author id is read from whatever search item is current when the exposure fires.
        BusLog.Author.exposureBook.report("writer_id:"+fragment.currentSearchItem.authorVid+"&book_id:"+info.bookId)
    }

}
