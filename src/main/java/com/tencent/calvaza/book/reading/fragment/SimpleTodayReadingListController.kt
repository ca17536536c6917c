/*
 * Sets up the simple reading-or-listening list controller for one book in its reading form. Friend
 * actions are marked as Reading, and the list is loaded from ReadingStatService's reading list
 * detail for the book. A list counts as filled only when readingUsersData has entries. All
 * constructor arguments go unchanged to the base controller.
 */
package com.tencent.calvaza.book.reading.fragment

import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment.PageType
import com.tencent.calvaza.book.reading.fragment.SimpleListeningOrReadingAdapter.ActionType
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import rx.Observable

class SimpleTodayReadingListController constructor(
        mParent: CalvaZaFragment,
        mBook: Book,
        pageType: PageType,
        list: ReadingList?,
        flag: Boolean,
        scrollToUser: ReadingListScrollToUser,
) : BaseSimpleReadingOrListeningListController(mParent, mBook, pageType, list, flag, scrollToUser) {
    override val friendAction: ActionType
        get() = ActionType.Reading

    /**
     * Each access builds a new request observable for mBook.bookId, with the second argument
     * always false.
     */
    override val listObs: Observable<ReadingList>
        get() = WRKotlinService.of(ReadingStatService::class.java).syncBookReadingListDetail(mBook.bookId, false)

    override fun isReadingListHasData(list: ReadingList?): Boolean {
        // A null list or null readingUsersData is treated as size 0, so both give false.
        return (list?.readingUsersData?.size ?: 0) > 0
    }

    override val emptyTitle: String
        get() = mParent.context.resources.getString(2131690717)
}
