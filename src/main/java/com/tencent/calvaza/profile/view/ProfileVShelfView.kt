/*
 * The profile shelf section: a tab strip above a pager with tab-driven paging, holding up to two
 * grid pages, WORKS and SHELF. Each page exists only when its count is positive. renderVShelf
 * stores the FriendShelf, rebuilds mPages and the tabs in the same order, and gives each page at
 * most SHELF_SHOW_COUNT books. It then restores the selected tab index and logs exposure for the
 * visible books. The pager adapter creates page views lazily, caches them in mViewMap, and
 * re-renders a page every time it is instantiated. Taps coming from the pages are translated into
 * calls on this view's ActionListener.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.profile.model.FriendShelf
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

class ProfileVShelfView(context: Context, private val mImageFetcher: ImageFetcher?) : QMUILinearLayout(context) {
    /**
     * Kept across renderVShelf calls so the same tab stays selected after a refresh; it is reset
     * to 0 when it falls outside the new page list.
     */
    private var mIndex = 0

    enum class Page {
        WORKS,
        SHELF
    }

    private var mVShelf: FriendShelf? = null
    /**
     * Both bound views come from the layout inflated in init, so they must not be touched before
     * that inflate.
     */
    private val mShelfTab: QMUITabSegment by bindView(R.id.v_tab_shelf)
    private val mShelfViewPager: WRViewPager by bindView(R.id.profile_v_shelf_pager)
    /**
     * Order defines both tab order and pager position: WORKS, if present, is always first.
     */
    private val mPages: MutableList<Page> = ArrayList<Page>()
    /**
     * Page views are cached here once created; renderData and logData silently skip a page whose
     * view does not exist yet.
     */
    private val mViewMap: MutableMap<Page, ProfileVPagerBaseView> = HashMap()

    var actionListener: ActionListener? = null

    private fun init(context: Context) {
        orientation = VERTICAL
        // Inflation must come before initPager, which reads the bound tab and pager views.
        LayoutInflater.from(context).inflate(R.layout.profile_v_shelf_layout, this)

        initPager()
    }

    private fun initPager() {
        mShelfTab.addOnTabSelectedListener(object : QMUITabSegment.OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                mIndex = index
                // The guard covers selection events that arrive while mPages is empty or being
                // rebuilt.
                if (mPages.size > mIndex) {
                    logData(mPages[mIndex])
                }
            }
            override fun onTabUnselected(index: Int) {}
            override fun onTabReselected(index: Int) {}
            override fun onDoubleTap(index: Int) {}
        })
        mShelfViewPager.adapter = mPagerAdapter
        // Swiping is disabled, so pages change only through the tab strip.
        mShelfViewPager.swipeable = false
        mShelfTab.setupWithViewPager(mShelfViewPager, false)
    }

    /**
     * Logs a detail exposure only for the books actually shown, using the same cap as renderData.
     * Nothing is logged if the page view has not been created yet.
     */
    private fun logData(page: Page) {
        mViewMap[page]?.apply {
            val shelfBookList = when (page) {
                Page.WORKS -> mVShelf?.publishedBooks
                Page.SHELF -> mVShelf?.bookList
            }?: mutableListOf()
            (if (shelfBookList.size > SHELF_SHOW_COUNT)
                shelfBookList.subList(0, SHELF_SHOW_COUNT) else shelfBookList).forEach{
                // Only shelfType 0 books are reported as book-detail exposures.
                if (it.shelfType == 0) {
                    OsslogCollect.logNewBookDetailExposure(OssSourceFrom.Profile, "", it.bookId)
                }
            }
        }
    }

    /**
     * A null FriendShelf yields an empty list, which clears the grid.
     */
    fun renderData(page: Page) {
        mViewMap[page]?.apply {
            val shelfBookList = when (page) {
                Page.WORKS -> mVShelf?.publishedBooks
                Page.SHELF -> mVShelf?.bookList
            }?: mutableListOf()
            // Example: 7 books become the first 4; the subList is only a view, but setBookList
            // copies it.
            val list = if (shelfBookList.size > SHELF_SHOW_COUNT)
                shelfBookList.subList(0, SHELF_SHOW_COUNT) else shelfBookList
            setBookList(list)
        }
    }

    fun renderVShelf(shelf: FriendShelf) {
        this.mVShelf = shelf
        mPages.clear()
        // Clears the old tabs so the rebuilt tabs line up with the freshly cleared mPages.
        mShelfTab.reset()

        // At this point renderData reaches only pages already cached; pages not yet created get
        // their data later through getPageView.
        if (shelf.publishedBookCount > 0) {
            mPages.add(Page.WORKS)
            renderData(Page.WORKS)
            val tabBuilder = mShelfTab.tabBuilder()
            tabBuilder.setText("作品 · ${shelf.publishedBookCount}")
            val tab = tabBuilder.build(context)
            // A lone tab is left-aligned, while two tabs are both centred.
            if (shelf.shelfBookCount == 0) {
                tab.setGravity(Gravity.LEFT)
            } else {
                tab.setGravity(Gravity.CENTER)
            }
            mShelfTab.addTab(tab)
        }

        if (shelf.shelfBookCount > 0) {
            mPages.add(Page.SHELF)
            renderData(Page.SHELF)
            val tabBuilder = mShelfTab.tabBuilder()
            tabBuilder.setText("书架 · ${shelf.shelfBookCount}")
            val tab = tabBuilder.build(context)
            if (shelf.publishedBookCount == 0) {
                tab.setGravity(Gravity.LEFT)
            } else {
                tab.setGravity(Gravity.CENTER)
            }
            mShelfTab.addTab(tab)
        }

        // The pager is notified before the tab strip so the tabs are rebuilt against the new page
        // count.
        mPagerAdapter.notifyDataSetChanged()
        mShelfTab.notifyDataChanged()
        // Example: SHELF was selected at index 1, and new data has only WORKS, so the index falls
        // back to 0.
        if (mIndex >= mPages.size) {
            mIndex = 0
        }
        if (mPages.size > 0) {
            mShelfTab.selectTab(mIndex)
            logData(mPages[mIndex])
        }
        // 只有一个tab时需要两侧留白
        if (mPages.size == 1) {
            // The horizontal padding equals the footer padding used inside each grid page.
            mShelfTab.setPadding(resources.getDimensionPixelSize(
                R.dimen.profile_section_header_footer_padding_horizontal), 0,
                resources.getDimensionPixelSize(
                R.dimen.profile_section_header_footer_padding_horizontal), 0)
        } else {
            mShelfTab.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * Pages are plain views: each view is its own key object, and the view is looked up through
     * mPages by position.
     */
    private val mPagerAdapter = object : PagerAdapter() {
        override fun getCount(): Int = mPages.size
        override fun isViewFromObject(view: View, any: Any): Boolean = view === any
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = mPages[position]
            val view = getPageView(page)
            (view.parent as? ViewGroup)?.removeView(view)
            // -1 is MATCH_PARENT in both directions.
            container.addView(view, ViewGroup.LayoutParams(-1, -1))
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below mPagerAdapter,
     * which initPager assigns to the pager.
     */
    init {
        init(context)
    }

    private fun getPageView(page: Page): View {
        // Created once per page and reused after that, including across renderVShelf calls.
        val view = mViewMap[page] ?: createShelfView(page).apply {
            mViewMap[page] = this
        }
        // The cached view is refilled from the current mVShelf every time the pager instantiates
        // it.
        renderData(page)
        return view
    }

    private fun createShelfView(page: Page): ProfileVPagerBaseView {
        val view = when (page) {
            Page.WORKS -> {
                // The WORKS page uses the lecture grid: shelfType 0 opens book detail, and any
                // other shelfType opens the lecture with isFromWorks true.
                ProfileVPagerLectureView(context).apply {
                    setTotalText("查看全部作品")
                    actionListener = object : ProfileVPagerBaseView.ActionListener {
                        override fun onItemClick(shelfBook: ShelfBook) {
                            this@ProfileVShelfView.actionListener?.let {
                                if (shelfBook.shelfType == 0) {
                                    it.gotoBookDetail(shelfBook, BookDetailFrom.ProfileVShelf)
                                    if (BookHelper.isMPArticleBook(shelfBook)) {
                                        OsslogCollect.logReport(OsslogDefine.OfficialArticle.Works_MP_clk)
                                    }
                                } else {
                                    it.gotoBookLecture(shelfBook, isFromWorks = true)
                                }
                            }
                        }

                        override fun onFooterClick() {
                            this@ProfileVShelfView.actionListener?.onClickWorkTotal()
                        }
                    }
                }
            }
            Page.SHELF -> {
                // The SHELF page uses the plain grid and routes taps the same way, but passes
                // isFromWorks false.
                ProfileVPagerBaseView(context).apply {
                    setTotalText("查看书架")
                    actionListener = object : ProfileVPagerBaseView.ActionListener {
                        override fun onItemClick(shelfBook: ShelfBook) {
                            if (shelfBook.shelfType == 0) {
                                this@ProfileVShelfView.actionListener?.gotoBookDetail(shelfBook, BookDetailFrom.ProfileVShelf)
                                if (BookHelper.isMPArticleBook(shelfBook)) {
                                    OsslogCollect.logReport(OsslogDefine.OfficialArticle.Works_MP_clk)
                                }
                            } else {
                                this@ProfileVShelfView.actionListener?.gotoBookLecture(shelfBook, isFromWorks = false)
                            }
                        }

                        override fun onFooterClick() {
                            // The footer always passes index 0.
                            this@ProfileVShelfView.actionListener?.onClickShelfTotal(0)
                        }
                    }
                }
            }
        }
        // Every page created here receives the fetcher given to this view's constructor.
        view.imageFetcher = mImageFetcher
        return view
    }

    interface ActionListener {
        fun onClickWorkTotal()
        fun onClickShelfTotal(index: Int)
        fun gotoBookDetail(book: Book, from: BookDetailFrom)
        fun gotoBookLecture(book: Book, isFromWorks: Boolean)
    }

    companion object {
        private val TAG = ProfileVShelfView::class.java.simpleName
        /**
         * The maximum number of books shown per page and counted in exposure logs.
         */
        private const val SHELF_SHOW_COUNT = 4
    }
}
