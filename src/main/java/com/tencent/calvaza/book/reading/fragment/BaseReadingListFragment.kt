/*
 * Abstract fragment that shows a book's reading list as a two-page pager, with the friends page at
 * position 0 and the today page at position 1, under a top bar and a tab segment. Subclasses
 * supply the count stream and the strings and counts drawn from a ReadingList. initBaseView
 * inflates and binds the views and sets up the top bar and tabs. initDataSource subscribes to
 * countDataObs, stores the result, which triggers updateCountData, then refreshes the tab labels
 * and subtitle. Each page reports through onPageDataReceive whether it has data, and once both
 * positions report none an empty view replaces the pager.
 */
package com.tencent.calvaza.book.reading.fragment

import android.content.res.Resources
import android.graphics.Rect
import android.graphics.Typeface
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.R
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.readingstatservice.domain.ReadingList
import com.tencent.calvaza.renderkit.pageview.BasePageFragment
import com.tencent.calvaza.ui.WRTabSegmentContainer
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyPresenter
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import rx.Observable

/**
 * The constructor's scrollToUser is stored in the field of the same name, and bookId is resolved
 * to a Book in init.
 */
abstract class BaseReadingListFragment(bookId: String,
                                       destPage: PageType = PageType.todayPage,
                                       scrollToUser: ReadingListScrollToUser
) : BasePageFragment(destPage), EmptyPresenter {

    protected val mBook: Book
    /**
     * The setter forwards every assignment to updateCountData, including null.
     */
    protected var mCountData: ReadingList? = null
        set(value) {
            field = value
            updateCountData(value)
        }

    protected val mTopBar: TopBar by bindView(R.id.ei)
    protected val mEmptyView: EmptyView by bindView(R.id.dk)
    override val mViewPager: WRViewPager by bindView(R.id.dn)
    private val mTabSegmentContainer: WRTabSegmentContainer by bindView(R.id.em)
    private val mTabSegment: QMUITabSegment by bindView(R.id.ek)
    private val mTabFriendsReading: QMUITab by lazy {
        val builder = mTabSegment.C()
        builder.j(null, Typeface.DEFAULT_BOLD)
        builder.h(tabTitleString(PageType.friendsPage))
        builder.a(mTabSegment.context)
    }
    private val mTabTodayReading: QMUITab by lazy {
        val builder = mTabSegment.C()
        builder.j(null, Typeface.DEFAULT_BOLD)
        builder.h(tabTitleString(PageType.todayPage))
        builder.a(mTabSegment.context)
    }
    protected val scrollToUser: ReadingListScrollToUser
    /**
     * The setter rebuilds the subtitle and tab labels from mCountData, so mCountData must already
     * be set when this changes.
     */
    protected var mIsSingleTabTodayReading: Boolean = false
        set(value) {
            field = value
            updateIsSingleTabTodayReading(value)
        }
    /**
     * A list callback object that ties list scrolling to the tab container's divider and shadow,
     * and forwards page data reports to the fragment.
     */
    protected val mListViewAction: BaseReadingOrListeningPageView.ListViewAction by lazy {
        object: BaseReadingOrListeningPageView.ListViewAction {

            override fun onListScroll(listView: RecyclerView) {
                // At the very top the alpha is 0. Otherwise, if item 0 is still laid out, the
                // distance its top sits above the list is passed on; a rect.top of -40 gives 40.
                // If item 0 has scrolled out entirely, the full alpha of 255 is used.
                if (!listView.canScrollVertically(-1)) {
                    setDividerAndShadowAlpha(0)
                } else {
                    val layoutManager = listView.layoutManager
                    val view = layoutManager?.findViewByPosition(0)
                    if (view != null) {
                        listView.getDecoratedBoundsWithMargins(view, rect)
                        computeAndSetDividerAndShadowAlpha(-1 * rect.top)
                    } else {
                        setDividerAndShadowAlpha(255)
                    }
                }
            }

            override fun goToWeChatFriend() {

            }

            override fun onDataReceive(hasData: Boolean, pageType: PageType) {

                this@BaseReadingListFragment.onPageDataReceive(hasData, pageType)
            }

            /**
             * This one Rect is reused on every scroll callback instead of being allocated each
             * time.
             */
            private val rect = Rect()

            private fun setDividerAndShadowAlpha(alpha: Int) {
                mTabSegmentContainer.setDividerAndShadowAlpha(alpha)
            }

            private fun computeAndSetDividerAndShadowAlpha(scrollY: Int) {
                mTabSegmentContainer.computeAndSetDividerAndShadowAlpha(scrollY)
            }
        }
    }

    init {
        this.scrollToUser = scrollToUser
        // When the database has no record, a fresh Book holding only the id is used, so mBook is
        // never null.
        mBook = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId) ?: let {
            val tmpBook = Book()
            tmpBook.setBookId(bookId)
            tmpBook
        }
    }

    private fun initTabAndPager() {
        mTabSegment.l(mTabFriendsReading)
        mTabSegment.l(mTabTodayReading)
        mTabSegment.K(mViewPager, false)
    }

    private fun initTopBar() {
        mTopBar.addLeftBackImageButton().setOnClickListener {
            popBackStack()
        }
        mTopBar.setOnClickListener {
            // Tapping the bar scrolls to the top only when the selected controller is a
            // BaseReadingListController.
            val controller = selectedController
            if (null != controller && controller is BaseReadingListController) {
                controller.scrollToTop()
            }
        }
    }

    private fun loadCountData() {
        bindObservable(countDataObs, { readingList ->
            mCountData = readingList
            val friendsTabTitleCount = getFriendsTabTitleCount(readingList)
            updateTab(true, friendsTabTitleCount)
            hideEmptyView()
            mViewPager.visibility = View.VISIBLE
            mTopBar.setTitle(mBook.getTitle())
            // A friends count of 0 switches to single-tab mode. The friends page is then reported
            // as having data only when that count is positive, which feeds the empty-state check.
            mIsSingleTabTodayReading = friendsTabTitleCount == 0
            onPageDataReceive(friendsTabTitleCount > 0, PageType.friendsPage)
        }, { throwable ->
            showErrorView()
            // On failure the error view is shown and the pager is hidden, and the message is
            // logged at level 6.
            mViewPager.visibility = View.GONE
            WRLog.log(6, TAG, "load data fail:" + throwable.message)
        })
    }

    private fun onPageDataReceive(hasData: Boolean, type: PageType) {
        // Entries are keyed by page position, so a repeated report for the same page overwrites
        // the earlier one. The size reaches PageType.SIZE only after both position 0 and position
        // 1 have reported.
        eachPagesHasData.put(type.position(), hasData)
        // Every page has reported and none of them has data
        if (eachPagesHasData.size() == PageType.SIZE && eachPagesHasData.indexOfValue(true) < 0) {
            // For example, friends false and today false give size 2 and indexOfValue(true) == -1,
            // so the empty view is shown and the pager hidden.
            val emptyView = this.emptyView
            emptyView?.show(false, "关注微信朋友，查看朋友们的在读信息",
                    null, getResources().getString(R.string.b8f)) {

            }
            mViewPager.visibility = View.GONE
        }
    }

    private fun updateIsSingleTabTodayReading(isSingleTab: Boolean) {
        if (isSingleTab) {
            val totalReadingCount = getTotalReadingCount(mCountData)
            // In single-tab mode the subtitle is blank when the total is 0. The two-tab branch
            // below always shows the number, even 0.
            mTopBar.setSubTitle(if (totalReadingCount > 0)
                "" + WRUIUtil.formatNumberToTenThousand(totalReadingCount) + "" +
                        topBarTitleTotalReadingString() else "")
            // Only the today tab label is refreshed in single-tab mode.
            updateTab(false, getTodayReadingCount(mCountData))
        } else {
            val totalReadingCount = getTotalReadingCount(mCountData)
            mTopBar.setSubTitle("" +
                    WRUIUtil.formatNumberToTenThousand(totalReadingCount) +
                    "" + topBarTitleTotalReadingString())
            updateTab(true, getFriendsTabTitleCount(mCountData))
            updateTab(false, getTodayReadingCount(mCountData))
        }
    }

    private fun updateTab(todo: Boolean, count: Int) {
        // A true flag selects the friends tab, and false selects the today tab.
        val tab = if (todo) mTabFriendsReading else mTabTodayReading
        // A count of 0 or below becomes an empty string, which the filter drops, so the label is
        // just the title. A count of 1234 yields the title and the formatted number joined by
        // common_link_mark.
        val realCount: String = when { count > 0 -> WRUIUtil.formatNumberToTenThousand(count)
            else -> "" }
        tab.f(arrayOf(tabTitleString(if (todo) PageType.friendsPage else PageType.todayPage), realCount)
                .filter { (it as String).length > 0 }
                .joinToString(getString(R.string.common_link_mark)))
        mTabSegment.s()
    }

    abstract val countDataObs: Observable<ReadingList>

    abstract fun updateCountData(countData: ReadingList?)

    abstract fun getFriendsTabTitleCount(counData: ReadingList?): Int

    abstract fun getTodayReadingCount(counData: ReadingList?): Int

    abstract fun getTotalReadingCount(counData: ReadingList?): Int

    abstract fun topBarTitleTodayReadingString(): String

    abstract fun topBarTitleHasReadingString(): String

    abstract fun topBarTitleTotalReadingString(): String

    abstract fun tabTitleString(pageType: PageType): String

    /**
     * The initial capacity equals the page count; the array fills as the pages report.
     */
    private val eachPagesHasData: SparseBooleanArray = SparseBooleanArray(PageType.SIZE)

    /**
     * Writes are ignored; reads always return the bound mEmptyView.
     */
    override var emptyView: EmptyView?
        get() = mEmptyView
        set(value) {}

    override fun hideEmptyView() {
        super.hideEmptyView()
    }

    /**
     * Writes are ignored; reads always return this fragment's resources.
     */
    override var resourcesFetcher: Resources
        get() = resources
        set(value) {}

    override fun initBaseView(): View {
        // The layout is inflated with no parent, and binding happens before the setup calls that
        // read the bound views.
        val baseView = LayoutInflater.from(getActivity()).inflate(R.layout.az, null, false)
        WRKotlinKnife.bind(this, baseView)
        initTopBar()
        initTabAndPager()
        return baseView
    }

    override fun initDataSource() {
        mBaseView
        loadCountData()
    }

    override fun parse(i: Int): BasePageFragment.PageType {
        return PageType.parse(i)
    }

    override fun reload() {
        // Reloading resubscribes to countDataObs, rerunning the whole success or error path.
        initDataSource()
    }

    override fun pageCount(): Int {
        return PageType.SIZE
    }

    class PageType(private val mPosition: Int) : BasePageFragment.PageType {

        override fun position(): Int {
            return mPosition
        }

        companion object {
            const val SIZE = 2
            /**
             * Positions 0 and 1 line up with the order in which the friends and today tabs are
             * passed to mTabSegment in initTabAndPager.
             */
            val friendsPage = PageType(0)
            val todayPage = PageType(1)

            /**
             * Any index other than 0 or 1 falls back to todayPage.
             */
            internal fun parse(i: Int): PageType {
                return when (i) {
                    0 -> friendsPage
                    1 -> todayPage
                    else -> todayPage
                }
            }
        }
    }
}
