/*
 * Supplies the friends tab of a book's listening list on the simple list base: empty-state texts
 * from resources, a button that forwards to the host's goToWeChatFriend, and an observable that
 * syncs the book's listening detail. friendAction marks the entries as Listening for the adapter.
 */
package com.tencent.calvaza.book.reading.fragment

import android.view.View
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import rx.Observable

class SimpleFriendsListeningListController(
        mParent: CalvaZaFragment,
        mBook: Book,
        pageType: BaseReadingListFragment.PageType,
        list: ReadingList?,
        isMultiTab: Boolean,
        scrollToUser: ReadingListScrollToUser
) : BaseSimpleReadingOrListeningListController(mParent,
        mBook, pageType, list, isMultiTab, scrollToUser) {
    override val emptyTitle: String
        get() = mParent.getString(2131690115)

    override val emptyButtonText: String?
        get() = mParent.getString(2131690116)

    override val emptyButtonClickListener: View.OnClickListener?
        get() = View.OnClickListener { listViewAction?.goToWeChatFriend() }

    override val listObs: Observable<ReadingList>
        get() = WRKotlinService.of(ReadingStatService::class.java).syncBookListeningDetail(mBook.bookId, true)

    override fun isReadingListHasData(readingList: ReadingList?): Boolean {
        // Checks listenUsersData, not readingListData. A null list, null data or zero size all
        // count as empty.
        return readingList != null && (readingList.listenUsersData?.size ?: 0) > 0
    }

    override val friendAction: SimpleListeningOrReadingAdapter.ActionType get() {
        return SimpleListeningOrReadingAdapter.ActionType.Listening
    }
}
