/*
 * Supplies the friends tab of a book's reading list: empty-state texts from resources, an
 * empty-state button that forwards to the host's goToWeChatFriend, and an observable that syncs
 * the book's reading list detail. The base controller receives list before pageType, in a
 * different order from this constructor.
 */
package com.tencent.calvaza.book.reading.fragment

import android.view.View
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import rx.Observable

class FriendsReadingListController(mParent: CalvaZaFragment,
                                           mBook: Book,
                                           pageType: BaseReadingListFragment.PageType,
                                           list: ReadingList?,
                                           isMultiTab: Boolean,
                                           scrollToUser: ReadingListScrollToUser) : BaseReadingListController(mParent,
        mBook, list, pageType, isMultiTab, scrollToUser) {
    override val emptyTitle: String
        get() = mParent.getString(2131690709)

    override val emptyButtonText: String?
        get() = mParent.getString(2131690710)

    override val emptyButtonClickListener: View.OnClickListener?
        get() = View.OnClickListener { listViewAction?.goToWeChatFriend() }

    override val listObs: Observable<ReadingList>
        get() = WRKotlinService.of(ReadingStatService::class.java).syncBookReadingListDetail(mBook.bookId, true)

    override fun isReadingListHasData(readingList: ReadingList?): Boolean {
        // A null list, null readingListData and a zero-size list all count as empty.
        return readingList != null && (readingList.readingListData?.size ?: 0) > 0
    }
}
