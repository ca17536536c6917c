/*
 * Shows a profile's bookshelf as up to three tabbed pages (current, finished and read-in-common),
 * each a grid of at most four books, plus a line about recent reading activity with a like button.
 * Assigning friendShelf or mySelf runs renderAll, which rebuilds mPages and the tabs together in
 * the same order, so a tab index is also a pager position and an mPages index. Page views are
 * built lazily by the pager adapter through getPageView and cached in mProfileUIHelper. renderData
 * fills a page only once its view is cached, so data set before a page exists is applied when the
 * pager first instantiates it. Clicks leave the view through ProfileShelfCallback.
 */
package com.tencent.calvaza.profile.view

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.qmuiteam.qmui.util.ResHelper
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.account.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.shelfservice.model.ViewShelf
import com.tencent.calvaza.bookshelf.view.ShelfGridAdapter
import com.tencent.calvaza.bookshelf.view.ShelfItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Recent
import com.tencent.calvaza.modelComponent.storage.WRBookSQLiteHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.profile.fragment.ProfileShelfPage
import com.tencent.calvaza.profile.fragment.ProfileUIHelper
import com.tencent.calvaza.profile.model.FriendShelf
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.model.SingleReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.base.bindAndSetOnClick
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.topbar.WRImageButton
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine.OfficialArticle
import com.tencent.calvaza.util.log.osslog.OsslogDefine.Profile

import rx.functions.Action1

/**
 * Inflates profile_shelf_layout into itself as a vertical layout; the bound child views below are
 * looked up in that inflated layout.
 */
class ProfileShelfView(private val mContext: Context): LinearLayout(mContext){

    /**
     * Receives navigation and shelf-total clicks; while it is null, item and entry clicks only
     * write their log events.
     */
    var callback: ProfileShelfCallback? = null

    /**
     * Position of the selected tab. It indexes mPages and also friendShelf.recent, and renderAll
     * resets it to 0 when it no longer fits the page count.
     */
    private var mIndex: Int = 0

    private val mShelfTab: QMUITabSegment by bindView(R.id.tab_shelf)
    private val mShelfViewPager: WRViewPager by bindView(R.id.profile_shelf_pager)
    private val mRecentContainer: ViewGroup by bindView(R.id.profile_friend_shelf_recent_container)
    private val mRecentTextView: TextView by bindView(R.id.profile_friend_shelf_recent_text)
    private val mRecentPraiseButton: WRImageButton by bindView(R.id.profile_friend_shelf_recent_praise)
    /**
     * Reports mIndex, so the callback learns which tab was showing when the total was clicked.
     */
    private val mShelfTotal: WRTextView by bindAndSetOnClick(R.id.profile_shelf_total, OnClickListener {
        callback?.onClickShelfTotal(mIndex)
    })
    private val mProfileHideTips: WRTextView by bindView(R.id.profile_hide_tips)

    /**
     * One adapter per page kind, created on first use by createShelfView or configShelfAdapter;
     * each keeps reading the matching book list below through its ViewShelf.
     */
    private val mCurrentReadShelfAdapter by lazy {
        ShelfAdapter(mContext)
    }
    private val mFinishReadShelfAdapter: ShelfAdapter by lazy {
        ShelfAdapter(mContext)
    }
    private val mMixinReadShelfAdapter: ShelfAdapter by lazy {
        ShelfAdapter(mContext)
    }

    /**
     * Each list holds up to SHELF_SHOW_COUNT books. It is both the grid's data, read live through
     * the ViewShelf built in configShelfAdapter, and what the item click handler indexes, so a
     * grid position and a book always match.
     */
    private val mCurrentReadBooks: MutableList<ShelfBook> = mutableListOf()
    private val mFinishReadBooks: MutableList<ShelfBook> = mutableListOf()
    private val mMixinReadBooks: MutableList<ShelfBook> = mutableListOf()

    /**
     * Pages in tab order; the pager adapter's count and positions come from this list.
     */
    private val mPages: MutableList<ProfileShelfPage> = mutableListOf()
    private val mProfileUIHelper: ProfileUIHelper = ProfileUIHelper(mContext)

    private val mPagerAdapter = object : PagerAdapter() {
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }

        override fun getCount(): Int {
            return mPages.size
        }

        // Page views are cached across renderAll calls, so a view may still sit in an earlier
        // container. It is detached first because ViewGroup.addView rejects a child that already
        // has a parent.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val profileShelfPage = mPages[position]
            val pageView = getPageView(profileShelfPage)
            val parent: ViewGroup? = pageView.parent as ViewGroup?
            if (parent != null) {
                parent.removeView(pageView)
            }
            container.addView(pageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return pageView
        }

        // instantiateItem returns the page view itself, so identity is the match.
        override fun isViewFromObject(view: View, any: Any): Boolean {
            return view === any
        }
    }

    /**
     * Every assignment rebuilds tabs and pages, even when the same shelf is assigned again.
     */
    var friendShelf: FriendShelf? = null
        set(value) {
            field = value
            renderAll()
        }
    /**
     * Also rebuilds everything, since it decides whether the read-in-common tab and the hide tip
     * appear and whether renderRecent shows anything.
     */
    var mySelf: Boolean = false
        //切换模式
        set(value) {
            field = value
            renderAll()
        }

    companion object {
        /**
         * Most books shown per grid and most exposure logs written per page.
         */
        private const val SHELF_SHOW_COUNT = 4
        private val TAG: String = ProfileShelfView::class.java.simpleName
    }

    /**
     * Inflation must come before initPager, because the tab and the pager are looked up in the
     * inflated layout.
     */
    init {
        orientation = VERTICAL
        LayoutInflater.from(mContext).inflate(R.layout.profile_shelf_layout, this)
        initPager()
        // 访问一次以完成绑定并设置点击事件
        mShelfTotal
    }

    /**
     * Copies the first SHELF_SHOW_COUNT books of list into cache and points adapter at a ViewShelf
     * that reads cache live. For example, 7 books leave cache holding books 0 to 3, and a null
     * list leaves it empty. It then calls showGridView for the page.
     */
    private fun configShelfAdapter(adapter: ShelfAdapter?, cache: MutableList<ShelfBook>, list: List<ShelfBook>?, page: ProfileShelfPage) {
        cache.clear()
        list?.let {
            val itemCount = Math.min(SHELF_SHOW_COUNT, list.size)
            for (i in 0 until itemCount) {
                cache.add(list.get(i))
            }
        }
        adapter?.let {
            // A new ViewShelf is set on every call, but it only wraps cache, so the
            // clear-and-refill above is what changes the grid's contents.
            it.setData(object : ViewShelf {
                // Writes are ignored on purpose: the grid's contents come only from cache.
                override var bookList: List<ShelfBook>
                    get() = cache
                    set(value) {}

                override val count: Int
                    get() = cache.size

                override fun getItem(position: Int): ShelfBook {
                    return cache.get(position)
                }

                // Ids are positions, so they shift whenever the list is refilled.
                override fun getItemId(position: Int): Long {
                    return position.toLong()
                }
            })
            it.notifyDataSetChanged()
        }
        // Runs even when list is null, with cache then empty.
        mProfileUIHelper.showGridView(page)
    }

    /**
     * Builds one page: a full-size FrameLayout holding a themed GridView that is wired to the
     * page's adapter and book list.
     */
    private fun createShelfView(page: ProfileShelfPage): View {
        val frameLayout = FrameLayout(mContext)
        frameLayout.layoutParams = ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The ContextThemeWrapper makes the GridView take its attributes from
        // R.style.profile_book_gridView.
        val gridView = GridView(ContextThemeWrapper(mContext, R.style.profile_book_gridView))
        gridView.id = com.tencent.calvaza.ui.R.id.profile_friend_shelf_gridview
        gridView.layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        val shelfAdapter = when (page) {
            ProfileShelfPage.CurrentRead -> mCurrentReadShelfAdapter
            ProfileShelfPage.FinishRead -> mFinishReadShelfAdapter
            ProfileShelfPage.MixinRead -> mMixinReadShelfAdapter
        }
        gridView.adapter = shelfAdapter
        gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the same cache list the adapter draws from.
                if (position >= 0) {
                    val book = when (page) {
                        ProfileShelfPage.CurrentRead -> mCurrentReadBooks[position]
                        ProfileShelfPage.FinishRead -> mFinishReadBooks[position]
                        ProfileShelfPage.MixinRead -> mMixinReadBooks[position]
                    }
                    if (book != null) {
                        // shelfType 0 opens book detail, with an extra event logged for MP article
                        // books; any other type opens the lecture view instead.
                        if (book.shelfType == 0) {
                            callback?.gotoBookDetail(book, BookDetailFrom.ProfileFriendShelf)
                            if (BookHelper.isMPArticleBook(book)) {
                                OsslogCollect.logReport(OfficialArticle.Profile_MP_clk)
                            }
                        } else {
                            callback?.gotoBookLecture(book, false)
                        }
                    }
                }
            }
        }
        // Created hidden; configShelfAdapter calls showGridView for this page once its data is
        // set.
        gridView.visibility = View.GONE
        // Item views that implement Recyclable are told to recycle when the grid moves them to its
        // scrap heap.
        gridView.setRecyclerListener(object : AbsListView.RecyclerListener {
            override fun onMovedToScrapHeap(view: View) {
                if (view is Recyclable) {
                    (view as Recyclable).recycle()
                }
            }
        })
        frameLayout.addView(gridView)
        return frameLayout
    }

    /**
     * Returns the cached view for page, or creates one. The view must be cached before renderData
     * runs, because renderData returns early for uncached pages; this is how a newly built page
     * gets its data.
     */
    private fun getPageView(page: ProfileShelfPage): View {
        var pageView = mProfileUIHelper.getCachePageView(page)
        if (pageView == null) {
            pageView = createShelfView(page)
            mProfileUIHelper.cachePageView(page, pageView)
            renderData(page, friendShelf)
        }
        return pageView
    }

    /**
     * The tab listener keeps mIndex in step with the visible page and refreshes the recent line
     * and the exposure logs.
     */
    private fun initPager() {
        mShelfTab.addOnTabSelectedListener(object : QMUITabSegment.OnTabSelectedListener {
            override fun onTabSelected(index: Int) {
                mIndex = index
                renderRecent()
                // Guards against a selection that arrives before renderAll has added the matching
                // page.
                if (mPages.size > mIndex) {
                    logShelfData(mPages[mIndex], friendShelf)
                }
            }

            override fun onTabReselected(index: Int) {

            }

            override fun onDoubleTap(index: Int) {

            }

            override fun onTabUnselected(index: Int) {

            }
        })
        mShelfViewPager.adapter = mPagerAdapter
        mShelfViewPager.swipeable = false
        // Passing false means tabs are not taken from the adapter; renderAll adds them itself.
        mShelfTab.setupWithViewPager(mShelfViewPager, false)
    }

    /**
     * Logs an exposure for each book among the page's first SHELF_SHOW_COUNT that has shelfType 0,
     * which are the same books its grid shows. Nothing is logged before the page view exists or
     * while shelf is null.
     */
    private fun logShelfData(page: ProfileShelfPage, shelf: FriendShelf?) {
        if (mProfileUIHelper.getCachePageView(page) == null) {
            return
        }
        if (shelf == null) {
            return
        }
        val shelfBooks = when (page) {
            ProfileShelfPage.CurrentRead -> shelf.bookList
            ProfileShelfPage.FinishRead -> shelf.finishReadBooks
            ProfileShelfPage.MixinRead -> shelf.commonReadBooks
        }
        shelfBooks?.let {
            val itemCount = Math.min(SHELF_SHOW_COUNT, shelfBooks.size)
            for (i in 0 until itemCount) {
                val shelfBook = shelfBooks[i]
                if (shelfBook.shelfType == 0) {
                    OsslogCollect.logNewBookDetailExposure(OssSourceFrom.Profile, "", shelfBook.bookId)
                }
            }
        }
    }

    /**
     * profiles holds one event per recent type, 0 to 2, and a type outside the array logs nothing.
     * For example, type 1 logs profiles[1].
     */
    private fun osslogRecent(recent: Recent, profiles: Array<Profile>) {
        if (recent.type >= 0 && recent.type < profiles.size) {
            OsslogCollect.logReport(profiles[recent.type])
        }
    }

    /**
     * Rebuilds mPages and the tabs from friendShelf. With a null shelf both are cleared and the
     * whole block below is skipped.
     */
    private fun renderAll() {
        mPages.clear()
        mShelfTab.reset()
        friendShelf?.let {
            // Each tab is added together with its page, keeping mPages in tab order: current, then
            // finished, then read-in-common.
            if (it.count > 0) {
                mPages.add(ProfileShelfPage.CurrentRead)
                renderData(ProfileShelfPage.CurrentRead, it)
                val build = mShelfTab.tabBuilder()
                        .setText(resources.getString(R.string.profile_shelf_tab_current_read))
                        .build(context)
                // Left-aligned only when isUserHideMe is true, no book is finished, and either
                // nothing is read in common or the shelf is your own; otherwise the tab is
                // centered.
                if (UserHelper.isUserHideMe(it.friend) && it.finishReadBookCount == 0 && (it.commonReadBookCount == 0 || mySelf)) {
                    build.setGravity(Gravity.LEFT)
                } else {
                    build.setGravity(Gravity.CENTER)
                }
                mShelfTab.addTab(build)
            }
            // The finished tab needs at least one finished book and isUserHideMe false; its label
            // ends with the count, for example " · 12".
            if (it.finishReadBookCount > 0 && !UserHelper.isUserHideMe(it.friend)) {
                mPages.add(ProfileShelfPage.FinishRead)
                renderData(ProfileShelfPage.FinishRead, it)
                mShelfTab.addTab(mShelfTab.tabBuilder()
                        .setText(resources.getString(R.string.profile_shelf_tab_finish_read) + " · " + it.finishReadBookCount)
                        .build(context))
            }
            // Read-in-common needs at least one common book, appears only on other users' shelves,
            // and is skipped when isUserHideMe is true.
            if (it.commonReadBookCount > 0 && !mySelf && !UserHelper.isUserHideMe(it.friend)) {
                mPages.add(ProfileShelfPage.MixinRead)
                renderData(ProfileShelfPage.MixinRead, it)
                mShelfTab.addTab(mShelfTab.tabBuilder()
                        .setText(resources.getString(R.string.profile_shelf_tab_mixin_read) + " · " + it.commonReadBookCount)
                        .build(context))
            }
            mPagerAdapter.notifyDataSetChanged()
            mShelfTab.notifyDataChanged()
            // Example: with mIndex 2 from a three-page shelf, a new shelf with two pages gives
            // mIndex 0.
            if (mIndex >= mPages.size) {
                mIndex = 0
            }
            // Exposure for the reselected page is logged here directly.
            if (mPages.size > 0) {
                mShelfTab.selectTab(mIndex)
                logShelfData(mPages[mIndex], it)
            }
            // A single tab gets the section's horizontal padding on both sides; with several tabs
            // the padding is removed.
            if (mPages.size == 1) {
                mShelfTab.setPadding(resources.getDimensionPixelSize(R.dimen.profile_section_header_footer_padding_horizontal), 0,
                        resources.getDimensionPixelSize(R.dimen.profile_section_header_footer_padding_horizontal), 0)
            } else {
                mShelfTab.setPadding(0, 0, 0, 0)
            }
        }
    }

    /**
     * Applies shelf to one page's adapter, skipped until that page's view is cached and while
     * shelf is null. It also sets the hide tip, which is visible only on your own shelf while
     * disableShowToStranger is on.
     */
    private fun renderData(page: ProfileShelfPage, shelf: FriendShelf?) {
        if (mProfileUIHelper.getCachePageView(page) == null) {
            return
        }
        if (shelf == null) {
            return
        }
        if (mySelf && AccountSettingManager.getInstance().disableShowToStranger) {
            mProfileHideTips.visibility = View.VISIBLE
        } else {
            mProfileHideTips.visibility = View.GONE
        }
        when (page) {
            ProfileShelfPage.CurrentRead -> configShelfAdapter(mCurrentReadShelfAdapter,mCurrentReadBooks,shelf.bookList,page)
            ProfileShelfPage.FinishRead -> configShelfAdapter(mFinishReadShelfAdapter,mFinishReadBooks,shelf.finishReadBooks,page)
            ProfileShelfPage.MixinRead -> configShelfAdapter(mMixinReadShelfAdapter,mMixinReadBooks,shelf.commonReadBooks,page)
        }
    }

    /**
     * Shows the recent entry at the selected tab's position in shelf.recent. The entry is hidden
     * for a missing shelf, for your own shelf, or when recent is too short, for example size 1
     * with mIndex 1.
     */
    fun renderRecent() {
        val shelf = friendShelf
        if (shelf == null || mySelf || shelf.recent.size <= mIndex) {
            mRecentContainer.visibility = View.GONE
            return
        }
        mRecentContainer.visibility = View.VISIBLE
        val recent = shelf.recent[mIndex]
        // Types 0, 1 and 2 each add a fixed status phrase; any other type adds none.
        val readStatus = when (recent.type) {
            0 -> " 开始阅读"
            1 -> " 读完"
            2 -> " 和你共同阅读"
            else -> ""
        }
        val book = recent.book
        val title =
                if (book != null) String.format(context.getString(R.string.common_book_title), book.title) else null
        // The text is the formatted time, then the status, then the formatted book title when the
        // entry has a book.
        val time = DateUtil.getRecentFormat(recent.time) + readStatus + (title ?: "")
        mRecentTextView.text = time
        //点赞
        val res = StateListDrawable()
        res.addState(intArrayOf(android.R.attr.state_selected), ResHelper.getDrawable(mContext, R.drawable.icon_review_detail_praise_medium_selected))
        // The empty state set matches every state and StateListDrawable uses the first match, so
        // it must come after the selected state.
        res.addState(intArrayOf(), ResHelper.getDrawable(mContext, R.drawable.icon_review_detail_praise_medium_normal))
        mRecentPraiseButton.setImageDrawable(res)
        mRecentPraiseButton.setSelected(recent.isLiked)
        mRecentPraiseButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The like state flips locally before the request, and the button stays
                // unclickable until the request succeeds or fails.
                if (recent.isLiked) {
                    recent.isLiked = false
                    mRecentPraiseButton.setSelected(false)
                } else {
                    recent.isLiked = true
                    mRecentPraiseButton.setSelected(true)
                }
                mRecentPraiseButton.setClickable(false)
                // Read after the flip, so true means the user has just taken the like back.
                val isUnLike = !recent.isLiked

                osslogRecent(recent, arrayOf(Profile.UserProfile_Recent_Start_Read_Like,
                        Profile.UserProfile_Recent_Finish_Read_Like,
                        Profile.UserProfile_Recent_Common_Read_Like))
                // Fetches the review by id on the background scheduler, then likes or unlikes it
                // and writes recent to the database.
                WRKotlinService.of(SingleReviewService::class.java)
                        .loadReviewByReviewId(recent.reviewId)
                        .subscribeOn(WRSchedulers.background())
                        .subscribe(object : Action1<ReviewWithExtra?> {
                            override fun call(review: ReviewWithExtra?) {
                                // The service gives null for a review it cannot find: nothing is
                                // liked then, and only the button is enabled again.
                                if (review != null) {
                                    WRKotlinService.of(SingleReviewService::class.java)
                                            .likeReview(review, isUnLike)
                                    recent.updateOrReplaceAll(WRBookSQLiteHelper.sharedInstance().writableDatabase)
                                }
                                mRecentPraiseButton.setClickable(true)
                            }
                        }, object : Action1<Throwable> {
                            override fun call(t: Throwable?) {
                                WRLog.log(Log.ERROR, TAG, "likeReview failed", t)
                                mRecentPraiseButton.setClickable(true)
                            }
                        })
            }
        })
        // Clicking the entry opens read-progress detail for the same reviewId and logs the
        // matching detail event.
        mRecentContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callback?.gotoReadProgressDetail(recent.reviewId)
                osslogRecent(recent, arrayOf(Profile.UserProfile_Recent_Start_Read_Detail,
                        Profile.UserProfile_Recent_Finish_Read_Detail,
                        Profile.UserProfile_Recent_Common_Read_Detail))
            }
        })
    }

    /**
     * Navigation hooks: the view only reports what was clicked and leaves the navigation to the
     * implementer.
     */
    interface ProfileShelfCallback {
        fun gotoBookDetail(book: Book, from: BookDetailFrom)
        fun gotoReadProgressDetail(reviewId: String)
        fun gotoBookLecture(book: Book, isSwipe: Boolean)
        fun onClickShelfTotal(index: Int)
    }

    /**
     * Grid adapter for profile shelves. Its item views are FriendShelfItemView with the author
     * line hidden, fixed to the store grid's cover width.
     */
    private class ShelfAdapter(context: Context) : ShelfGridAdapter(context) {

        override fun createItemView(context: Context, position: Int): ShelfItemView {
            val itemView = FriendShelfItemView(context)
            itemView.initView(context)
            itemView.bookAuthorView.visibility = View.GONE
            itemView.layoutParams = AbsListView.LayoutParams(context.resources.getDimensionPixelSize(R.dimen.book_cover_width_in_store_grid),
                    ViewGroup.LayoutParams.WRAP_CONTENT)

            return itemView
        }

        /**
         * Positions at or past count yield null instead of reaching the base getItem.
         */
        override fun getItem(position: Int): ShelfBook? {
            return if (position >= count) {
                null
            } else super.getItem(position)
        }
    }
}
