/*
 * Sets up the full reading-list controller for one book. It loads the book's reading list detail
 * from ReadingStatService and treats a list as filled only when readingListData is non-empty.
 * Constructor arguments go to BaseReadingListController, with list passed before pageType.
 */
package com.tencent.calvaza.book.reading.fragment

import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment.PageType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import rx.Observable

class TodayReadingListController constructor(
        mParent: CalvaZaFragment,
        mBook: Book,
        pageType: PageType,
        list: ReadingList?,
        flag: Boolean,
        scrollToUser: ReadingListScrollToUser,
) : BaseReadingListController(mParent, mBook, list, pageType, flag, scrollToUser) {
    /**
     * A new request observable is built on each access, with the second argument always false.
     */
    override val listObs: Observable<ReadingList>
        get() = WRKotlinService.of(ReadingStatService::class.java).syncBookReadingListDetail(mBook.bookId, false)

    override fun isReadingListHasData(list: ReadingList?): Boolean {
        // A null list or null readingListData counts as size 0, giving false.
        return (list?.readingListData?.size ?: 0) > 0
    }

    override val emptyTitle: String
        get() = mParent.context.resources.getString(2131690717)
}
