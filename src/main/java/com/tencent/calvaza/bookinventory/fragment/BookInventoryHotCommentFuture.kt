/*
 * Fetches the hot comments of the book inventory whose id the detail fragment holds. init defers
 * the BookInventoryService call with Observable.fromCallable, so nothing is requested until
 * subscription, and mBookInventoryId is read from the fragment at that time.
 */
package com.tencent.calvaza.bookinventory.fragment

import com.tencent.calvaza.bookinventoryservice.model.BookInventoryService
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.rxutilies.WRDataFuture
import rx.Observable

/**
 * 书单热门评论
 */
class BookInventoryHotCommentFuture(private val fragment: BookInventoryDetailFragment) : WRDataFuture<List<BookInventoryComment>>() {
    private fun loadHotComments(): List<BookInventoryComment> {
        val service = WRKotlinService.of(BookInventoryService::class.java)
        return service.getBookInventoryHotComment(fragment.mBookInventoryId)
    }

    override fun init(): Observable<List<BookInventoryComment>> {
        return Observable.fromCallable { loadHotComments() }
    }

}
