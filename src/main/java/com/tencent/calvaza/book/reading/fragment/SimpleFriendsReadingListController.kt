/*
 * Supplies the friends-tab pieces that the shared simple reading-or-listening list controller asks
 * for when it shows which friends read a book. These are the empty-state title and button, the
 * Reading action type, the request that loads the list, and the test for whether a loaded list has
 * any rows.
 */
package com.tencent.calvaza.book.reading.fragment

import android.view.View
import com.tencent.calvaza.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import rx.Observable

class SimpleFriendsReadingListController(
        mParent: CalvaZaFragment,
        mBook: Book,
        pageType: BaseReadingListFragment.PageType,
        readingList: ReadingList?,
        isSingleTab: Boolean,
        scrollToUser: ReadingListScrollToUser,
        private val from: SimpleReadingListFragment.From
) : BaseSimpleReadingOrListeningListController(mParent, mBook, pageType, readingList, isSingleTab, scrollToUser) {
    override val emptyTitle: String
        get() = mParent.getString(R.string.reading_friend_list_empty)

    override val emptyButtonText: String?
        get() = mParent.getString(R.string.simple_empty_friends_opearte)

    override val emptyButtonClickListener: View.OnClickListener?
        get() = View.OnClickListener {
            // Safe call: if the owning fragment has not set listViewAction, tapping the
            // empty-state button does nothing.
            listViewAction?.goToWeChatFriend()
        }

    override val friendAction: SimpleListeningOrReadingAdapter.ActionType
        get() = SimpleListeningOrReadingAdapter.ActionType.Reading

    override val listObs: Observable<ReadingList>
        get() = WRKotlinService.of(ReadingStatService::class.java).syncBookReadingListDetail(mBook.bookId, true)

    /**
     * Counts only readingUsersData; a null list or null user data gives 0, so the result is false.
     */
    override fun isReadingListHasData(readingList: ReadingList?): Boolean =
            (readingList?.readingUsersData?.size ?: 0) > 0
}
