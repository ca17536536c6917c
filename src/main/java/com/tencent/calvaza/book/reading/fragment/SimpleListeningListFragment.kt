/*
 * Shows who has listened to a book in two tabs, friends and today, and createController builds a
 * separate controller for each. Counts come from countDataObs, and the three count getters pull
 * listening fields out of that response. updateCountData passes a new response down to every tab
 * controller. Tab titles come from string resources, while the top-bar labels are fixed literals.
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
import kotlin.jvm.JvmStatic
import rx.Observable

/**
 * destPage defaults to the today tab, but the companion create always passes one explicitly.
 */
class SimpleListeningListFragment(bookId: String, destPage: PageType = PageType.todayPage, scrollToUser: ReadingListScrollToUser) : BaseReadingListFragment(bookId, destPage, scrollToUser) {

    companion object {
        /**
         * scrollToUser defaults to scrollToNone, so callers that need no auto-scroll can leave it
         * out.
         */
        fun create(bookId: String, pageType: PageType,
                   scrollToUser: ReadingListScrollToUser = ReadingListScrollToUser.scrollToNone) =
                SimpleListeningListFragment(bookId, pageType, scrollToUser)

        /**
         * Always opens the friends tab. Inside a CalvaZaFragmentActivity it is pushed onto the
         * existing stack; from any other host a new activity is started through an intent.
         */
        @JvmStatic
        fun handlePush(fragment: com.qmuiteam.qmui.arch.QMUIFragment, bookId: String) {
            (fragment.activity).let {
                if (it is CalvaZaFragmentActivity) {
                    fragment.startFragment(create(bookId, PageType.friendsPage))
                } else {
                    fragment.startActivity(CalvaZaFragmentActivity.createIntentForFriendListening(it, bookId))
                }
            }
        }
    }

    /**
     * Called once per tab. Only the tab equal to mCurPage receives scrollToUser; every other tab
     * gets scrollToNone, so only the opening tab scrolls. The friends tab receives the negation of
     * mIsSingleTabTodayReading and the today tab receives the flag itself, so exactly one of them
     * gets true.
     */
    override fun createController(pageType: BasePageFragment.PageType): PageController {
        // Identity check on the enum constant; every page type other than friendsPage falls
        // through to the today controller.
        val controller = if (pageType === PageType.friendsPage) {
            SimpleFriendsListeningListController(
                    this,
                    mBook,
                    pageType as PageType,
                    mCountData,
                    !mIsSingleTabTodayReading,
                    if (mCurPage == pageType) scrollToUser else ReadingListScrollToUser.scrollToNone
            )
        } else {
            SimpleTodayListeningListController(
                    this,
                    mBook,
                    pageType as PageType,
                    mCountData,
                    mIsSingleTabTodayReading,
                    if (mCurPage == pageType) scrollToUser else ReadingListScrollToUser.scrollToNone
            )
        }
        // Set before returning, so the controller's list actions go through this fragment's
        // mListViewAction.
        controller.listViewAction = mListViewAction
        return controller
    }

    override val countDataObs: Observable<ReadingList> get() {
        return WRKotlinService.of(ReadingStatService::class.java)
                .syncBookListeningStatCount(
                        mBook.bookId
                )
    }

    /**
     * Each count reads one listening field; a null response yields 0.
     */
    override fun getFriendsTabTitleCount(requestCountData: ReadingList?): Int =
            requestCountData?.friendListeningCount ?: 0

    override fun getTodayReadingCount(requestCountData: ReadingList?): Int =
            requestCountData?.todayListeningCount ?: 0

    override fun getTotalReadingCount(requestCountData: ReadingList?): Int =
            requestCountData?.listenCount ?: 0

    override fun tabTitleString(pageType: PageType): String {
        return if (pageType == PageType.friendsPage) {
            getString(R.string.listening_tab_following)
        } else {
            getString(R.string.listening_tab_today)
        }
    }

    override fun updateCountData(countData: ReadingList?) {
        // Only controllers of the base simple type are updated, and the callback returns false for
        // every page.
        traversePage(object : BasePageFragment.TraverseAction {
            override fun each(page: BasePageFragment.PageType, controller: PageController): Boolean {
                if (controller is BaseSimpleReadingOrListeningListController) {
                    controller.updateCountData(countData)
                }
                return false
            }
        })
    }

    override fun topBarTitleHasReadingString(): String {
        return "听过"
    }

    override fun topBarTitleTodayReadingString(): String {
        return "今日在听"
    }

    override fun topBarTitleTotalReadingString(): String {
        return "收听"
    }
}
