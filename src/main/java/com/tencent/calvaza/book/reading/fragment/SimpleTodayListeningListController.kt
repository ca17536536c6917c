/*
 * Supplies the today-tab pieces of the listening list to the shared simple list controller: the
 * empty-state title, the Listening action type, the detail request, and the non-empty test on
 * listenUsersData.
 */
package com.tencent.calvaza.book.reading.fragment

import com.tencent.calvaza.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import rx.Observable

class SimpleTodayListeningListController(
        mParent: CalvaZaFragment,
        mBook: Book,
        pageType: BaseReadingListFragment.PageType,
        readingList: ReadingList?,
        isSingleTab: Boolean,
        scrollToUser: ReadingListScrollToUser
) : BaseSimpleReadingOrListeningListController(mParent, mBook, pageType, readingList, isSingleTab, scrollToUser) {
    /**
     * Reads through context!!, so it throws if the parent fragment has no context when the title
     * is requested.
     */
    override val emptyTitle: String
        get() = mParent.context!!.resources.getString(R.string.listening_today_list_empty)

    override val friendAction: SimpleListeningOrReadingAdapter.ActionType
        get() = SimpleListeningOrReadingAdapter.ActionType.Listening

    /**
     * Passes false where the friends reading controller passes true, and builds a new Observable
     * on each access.
     */
    override val listObs: Observable<ReadingList>
        get() = WRKotlinService.of(ReadingStatService::class.java).syncBookListeningDetail(mBook.bookId, false)

    override fun isReadingListHasData(readingList: ReadingList?): Boolean =
            (readingList?.listenUsersData?.size ?: 0) > 0
}
