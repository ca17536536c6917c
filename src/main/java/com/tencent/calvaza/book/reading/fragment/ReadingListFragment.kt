/*
 * Shows a book's reading lists in two tabs, today's readers and friends, on top of a paged base
 * fragment. create and handlePush are the entry points. The base fragment asks createController
 * for each tab's controller, and each one is wired to the shared listViewAction. Count data comes
 * from countDataObs, and the three count getters read it. updateCountData pushes each new count to
 * every reading list controller.
 */
package com.tencent.calvaza.book.reading.fragment

import com.tencent.calvaza.R
import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.readingstatservice.model.ReadingStatService
import com.tencent.calvaza.renderkit.pageview.BasePageFragment
import com.tencent.calvaza.renderkit.pageview.PageController
import rx.Observable

class ReadingListFragment(
        bookId: String,
        destPage: BaseReadingListFragment.PageType = BaseReadingListFragment.PageType.todayPage,
        scrollToUser:ReadingListScrollToUser
) : BaseReadingListFragment(bookId, destPage, scrollToUser) {

    companion object {
        /**
         * scrollToUser defaults to scrollToNone, so callers that only pick a tab get no scroll
         * target.
         */
        fun create(bookId: String,
                   pageType: BaseReadingListFragment.PageType,
                   scrollToUser: ReadingListScrollToUser = ReadingListScrollToUser.scrollToNone): ReadingListFragment {
            return ReadingListFragment(bookId, pageType, scrollToUser)
        }

        @JvmStatic
        fun handlePush(fragment: com.qmuiteam.qmui.arch.QMUIFragment, bookId: String) {
            val activity = fragment.activity
            // Inside a CalvaZaFragmentActivity the friends page is pushed as a fragment. Otherwise
            // a new activity is started for it.
            if (activity is CalvaZaFragmentActivity) {
                val readingFriendFragment = create(bookId, BaseReadingListFragment.PageType.friendsPage)
                fragment.startFragment(readingFriendFragment)
            } else {
                fragment.startActivity(CalvaZaFragmentActivity.createIntentForReadingFriend(activity, bookId))
            }
        }
    }

    override fun createController(pageType: BasePageFragment.PageType): PageController {
        // Any page type other than friendsPage, including todayPage, gets a today controller. Only
        // the controller for the page equal to mCurPage gets the scroll target. Other tabs get
        // scrollToNone, so only the opened tab scrolls to the user.
        val controller = if (pageType === BaseReadingListFragment.PageType.friendsPage) {
            FriendsReadingListController(this, mBook, pageType as BaseReadingListFragment.PageType, mCountData, !mIsSingleTabTodayReading,if (mCurPage == pageType) scrollToUser else ReadingListScrollToUser.scrollToNone)

        } else {
            TodayReadingListController(this, mBook, pageType as BaseReadingListFragment.PageType, mCountData, mIsSingleTabTodayReading,if (mCurPage == pageType) scrollToUser else ReadingListScrollToUser.scrollToNone)
        }
        // Set before returning so the controller's empty-state button and data callbacks reach
        // this fragment's mListViewAction.
        controller.listViewAction = mListViewAction
        return controller
    }

    override fun topBarTitleTodayReadingString(): String = "今日在读"

    override fun topBarTitleHasReadingString(): String = "读过"

    override fun topBarTitleTotalReadingString(): String = "阅读"

    override fun tabTitleString(pageType: BaseReadingListFragment.PageType): String {
        return if (pageType == BaseReadingListFragment.PageType.friendsPage) {
            getString(R.string.reading_tab_following)
        } else {
            getString(R.string.reading_tab_today)
        }
    }

    override val countDataObs: Observable<ReadingList> get() = WRKotlinService.of(ReadingStatService::class.java).syncBookReadingStatCount(mBook.bookId)

    /**
     * Null count data reads as 0 in this getter and the next two.
     */
    override fun getTotalReadingCount(countData: ReadingList?): Int = countData?.readingCount ?: 0

    override fun getFriendsTabTitleCount(countData: ReadingList?): Int = countData?.friendReadingCount ?: 0

    override fun getTodayReadingCount(countData: ReadingList?): Int = countData?.todayReadingCount ?: 0

    override fun updateCountData(data: ReadingList?) {
        // Visits every page and skips controllers that are not BaseReadingListController. Each
        // visit returns false.
        traversePage(object: BasePageFragment.TraverseAction {
            override fun each(page: BasePageFragment.PageType, controller: PageController): Boolean {
                if (controller is BaseReadingListController) {
                    controller.updateCountData(data)
                }
                return false
            }
        })
    }
}
