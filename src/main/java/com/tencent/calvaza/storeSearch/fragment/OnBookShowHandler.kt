/*
 * Reports an exposure log line for a result book in the form
 * "writer_id:<authorVid>&book_id:<bookId>", taking the vid from the fragment's current search
 * item; the exposure type is ignored.
 */
package com.tencent.calvaza.storeSearch.fragment

import com.qmuiteam.qmui.exposure.ExposureType
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.storeSearch.domain.SearchBook

internal class OnBookShowHandler(private val fragment: SearchFragment, private val info: SearchBook): (ExposureType) -> Unit {
    override fun invoke(it: ExposureType) {
        BusLog.Author.exposureBook.report("writer_id:"+fragment.currentSearchItem.authorVid+"&book_id:"+info.bookId)
    }

}
