/*
 * Shows who has read a book in a friends tab and a today tab, and createController builds a
 * separate controller for each. It follows the same shape as the listening list fragment but
 * fetches reading stat counts and reads reading fields. It also carries a From value that only the
 * friends-tab controller receives. updateCountData forwards each new count response to every tab
 * controller, and the top-bar labels are fixed literals.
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
 * mFrom is required; destPage defaults to the today tab.
 */
class SimpleReadingListFragment(bookId: String, destPage: PageType = PageType.todayPage,
                                          scrollToUser: ReadingListScrollToUser,private val mFrom: From) : BaseReadingListFragment(bookId, destPage, scrollToUser) {

    /**
     * Entry source for the list; handlePush always uses OTHER.
     */
    enum class From {
        FROM_CHATSTORY, FROM_OFFICIALARTICAL, FROM_COMICFRGMENT,FROM_FICTION,OTHER
    }

    companion object {
        /**
         * Argument order differs from the constructor: from comes before scrollToUser here, and
         * scrollToUser defaults to scrollToNone.
         */
        fun create(bookId: String, pageType: PageType,from: From,
                   scrollToUser: ReadingListScrollToUser = ReadingListScrollToUser.scrollToNone): SimpleReadingListFragment =
                SimpleReadingListFragment(bookId, pageType, scrollToUser,from)

        /**
         * Always opens the friends tab with From.OTHER. A CalvaZaFragmentActivity host pushes the
         * fragment in place; any other host starts a new activity, and the same From value is
         * passed into the intent.
         */
        @JvmStatic
        fun handlePush(fragment: com.qmuiteam.qmui.arch.QMUIFragment, bookId: String) {
            (fragment.activity).let {
                if (it is CalvaZaFragmentActivity) {
                    fragment.startFragment(create(bookId, PageType.friendsPage,From.OTHER))
                } else {
                    fragment.startActivity(CalvaZaFragmentActivity.createIntentForSimpleReadingFriend(it, bookId,From.OTHER))
                }
            }
        }
    }

    /**
     * Only the tab matching mCurPage gets scrollToUser; the others get scrollToNone. The friends
     * controller receives !mIsSingleTabTodayReading and the today controller receives the flag as
     * is, so exactly one of them gets true.
     */
    override fun createController(pageType: BasePageFragment.PageType): PageController {
        val controller = if (pageType === PageType.friendsPage) {
            // Only this controller receives mFrom; the today controller takes no such parameter.
            SimpleFriendsReadingListController(
                    this,
                    mBook,
                    pageType as PageType,
                    mCountData,
                    !mIsSingleTabTodayReading,
                    if (mCurPage == pageType) scrollToUser else ReadingListScrollToUser.scrollToNone,
                    mFrom
            )
        } else {
            SimpleTodayReadingListController(
                    this,
                    mBook,
                    pageType as PageType,
                    mCountData,
                    mIsSingleTabTodayReading,
                    if (mCurPage == pageType) scrollToUser else ReadingListScrollToUser.scrollToNone
            )
        }
        // The friends controller's empty-state button goes through listViewAction, so it must be
        // set here for that tap to reach this fragment's mListViewAction.
        controller.listViewAction = mListViewAction
        return controller
    }

    /**
     * A new Observable is built on every access of this getter.
     */
    override val countDataObs: Observable<ReadingList> get() {
        return WRKotlinService.of(ReadingStatService::class.java)
                .syncBookReadingStatCount(
                        mBook.bookId
                )
    }

    /**
     * These getters read the reading fields of the count response; a null response gives 0 for
     * each.
     */
    override fun getFriendsTabTitleCount(requestCountData: ReadingList?): Int =
            requestCountData?.friendReadingCount ?: 0

    override fun getTodayReadingCount(requestCountData: ReadingList?): Int =
            requestCountData?.todayReadingCount ?: 0

    override fun getTotalReadingCount(requestCountData: ReadingList?): Int =
            requestCountData?.readingCount ?: 0

    override fun tabTitleString(pageType: PageType): String {
        return if (pageType == PageType.friendsPage) {
            getString(R.string.reading_tab_following)
        } else {
            getString(R.string.reading_tab_today)
        }
    }

    /**
     * Only controllers of the base simple type get the new counts, and the callback returns false
     * for every page.
     */
    override fun updateCountData(countData: ReadingList?) {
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
        return "读过"
    }

    override fun topBarTitleTodayReadingString(): String {
        return "今日在读"
    }

    override fun topBarTitleTotalReadingString(): String {
        return "阅读"
    }
}
