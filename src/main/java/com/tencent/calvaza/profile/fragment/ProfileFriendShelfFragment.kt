/*
 * Shows one user's bookshelf as a tabbed pager with up to three grid pages: books being read,
 * books finished, and books read in common. initDataSource loads a FriendShelf through
 * ShelfRenderSub, which marks the data loaded and calls renderAll. renderAll rebuilds the page
 * list and tabs; each page's view is created once, cached in mProfileUIHelper, and filled by
 * renderData through configShelfAdapter. Each page has its own ShelfAdapter and book list, and
 * clicks and scroll events are routed by ProfileShelfPage. onCreateView must run before any
 * rendering, because the bound views come from mBaseView.
 */
package com.tencent.calvaza.profile.fragment

import android.content.Context
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailFrom
import com.tencent.calvaza.book.detail.model.BookDetailEntranceData
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.shelfservice.model.ViewShelf
import com.tencent.calvaza.bookshelf.view.BookShelfFooterInfoView
import com.tencent.calvaza.bookshelf.view.HeaderFooterGridView
import com.tencent.calvaza.bookshelf.view.MakupShelfItemView
import com.tencent.calvaza.bookshelf.view.ShelfGridAdapter
import com.tencent.calvaza.bookshelf.view.ShelfItemView
import com.tencent.calvaza.bookshelf.view.WRShelfItemSizeCalculator
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.fragment.OfficialArticleListFragment
import com.tencent.calvaza.profile.model.FriendShelf
import com.tencent.calvaza.profile.model.FriendShelfService
import com.tencent.calvaza.profile.view.FriendShelfItemView
import com.tencent.calvaza.store.fragment.BookStoreFragment
import com.tencent.calvaza.ui.WRTabSegmentContainer
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRKotlinKnife
import com.tencent.calvaza.ui.base.WRViewPager
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.emptyView.EmptyView
import com.tencent.calvaza.ui.renderkit.RenderListener
import com.tencent.calvaza.ui.renderkit.RenderSubscriber
import com.tencent.calvaza.ui.topbar.TopBar
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.user.model.UserService
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect

class ProfileFriendShelfFragment(user: User?,
                                 private val mIndex: Int): CalvaZaFragment() {
    /**
     * Inflated once on first access; WRKotlinKnife.bind in onCreateView resolves the bindView
     * properties below against this view.
     */
    private val mBaseView by lazy { LayoutInflater.from(activity).inflate(R.layout.shelf_tab_viewpager_fragment, null, false) }
    private val mTopBar: TopBar by bindView(R.id.topbar)
    private val mTabSegmentContainer: WRTabSegmentContainer by bindView(R.id.tab_container)
    private val mTopBarSegment: QMUITabSegment by bindView(R.id.tab_segment)
    private val mViewPager: WRViewPager by bindView(R.id.viewpager)
    private val mEmptyView: EmptyView by bindView(R.id.empty_view)
    /**
     * Pages currently shown, in tab order; renderAll rebuilds it, and the pager adapter reads its
     * size and positions from it.
     */
    private val mPages: MutableList<ProfileShelfPage> = ArrayList()
    private var friendShelf: FriendShelf? = null

    /**
     * Stays false until ShelfRenderSub gets any result, error or empty callback. Until then
     * renderAll only shows the loading state, and renderData does not show the empty state.
     */
    internal var mShelfDataIsLoaded = false
    private val mProfileUIHelper: ProfileUIHelper by lazy {
        ProfileUIHelper(requireActivity())
    }

    /**
     * Each page keeps its own adapter so its grid, its fling handling and its column-width updates
     * stay separate.
     */
    private val mCurrentReadShelfAdapter: ShelfAdapter by lazy {
        ShelfAdapter(requireActivity()).apply {
        }
    }
    private val mFinishReadShelfAdapter: ShelfAdapter by lazy {
        ShelfAdapter(requireActivity()).apply {
        }
    }
    private val mMixinReadShelfAdapter: ShelfAdapter by lazy {
        ShelfAdapter(requireActivity()).apply {
        }
    }

    /**
     * Backing lists for the three adapters; configShelfAdapter refills them, and item clicks look
     * books up here by position.
     */
    private val mCurrentReadBooks: MutableList<ShelfBook> = ArrayList()
    private val mFinishReadBooks: MutableList<ShelfBook> = ArrayList()
    private val mMixinReadBooks: MutableList<ShelfBook> = ArrayList()

    private val mContentAdapter = object : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }

        override fun getCount(): Int {
            return mPages.size
        }

        // Page views are cached and reused, so a view may still be attached to an earlier
        // container; it is detached first, since Android throws when adding a view that already
        // has a parent.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val data = mPages[position]
            val view = getPageView(data)
            val parent = view.parent as ViewGroup?
            if (parent != null) {
                parent.removeView(view)
            }
            container.addView(view,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View?)
        }
    }
    /**
     * Prefers the stored copy of the user found by id, falls back to the passed user, and with no
     * user builds an empty User.
     */
    private val mUser: User = user?.let {
        WRKotlinService.of(UserService::class.java).getUserById(it.id) ?: it
    } ?: User().apply {
        userVid = ""
        avatar = ""
    }
    /**
     * Evaluated once at construction; it hides the common-read tab and picks the self-specific
     * empty view.
     */
    private var mIsMySelf = AccountManager.getInstance().isMySelf(mUser)

    companion object {
        private const val SHOW_COUNT_LIMIT = 6
        private val TAG = ProfileFriendShelfFragment::class.java.simpleName
        // Shared placeholder passed as the footer's data object for every page grid.
        private val FOOTER_BOOK = Book()
    }

    /**
     * Replaces the page's book list with pageBooks (null leaves it empty) and gives the adapter a
     * ViewShelf that reads that same list live. The info view is shown with the count only from
     * SHOW_COUNT_LIMIT books up: 8 books shows it with 8, and 3 books hides it.
     */
    private fun configShelfAdapter(adapter: ShelfAdapter?, books: MutableList<ShelfBook>, pageBooks: List<ShelfBook>?,
                                   shelfPage: ProfileShelfPage) {
        books.clear()
        pageBooks?.let {
            books.addAll(pageBooks)
        }
        adapter?.run {
            setData(object : ViewShelf{
                // ViewShelf declares bookList and count as properties; writes are ignored.
                override var bookList: List<ShelfBook>
                    get() = books
                    set(value) {}

                override val count: Int
                    get() = books.size

                override fun getItem(index: Int): ShelfBook {
                    return books[index]
                }

                override fun getItemId(position: Int): Long {
                    return position.toLong()
                }
            })
            notifyDataSetChanged()
        }

        books.size.takeIf { it >= 0 }?.let {
            if (it >= SHOW_COUNT_LIMIT) {
                mProfileUIHelper.toggleShelfInfoViewVisibility(shelfPage, true)
                mProfileUIHelper.setShelfInfoViewCount(shelfPage, it)
            } else {
                mProfileUIHelper.toggleShelfInfoViewVisibility(shelfPage, false)
            }
        }
    }

    /**
     * Builds one page: a FrameLayout holding a header/footer grid whose column width comes from
     * WRShelfItemSizeCalculator and whose top padding comes from a dimension resource.
     */
    private fun createShelfView(shelfPage: ProfileShelfPage): View {
        val layout = FrameLayout(activity).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val listViewContext = ContextThemeWrapper(activity, R.style.book_gridView)
        val gridView = HeaderFooterGridView(listViewContext).apply {
            setColumnWidth(WRShelfItemSizeCalculator.shelfItemWidth(this@ProfileFriendShelfFragment.context))
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val paddingTop = this@ProfileFriendShelfFragment.resources.getDimensionPixelSize(R.dimen.profile_friend_shelf_grid_view_padding_top)
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
        val footerView = BookShelfFooterInfoView(requireActivity())
        // The footer view is stored as a tag on the page layout so it can be reached from the
        // cached page view.
        layout.setTag(com.tencent.calvaza.ui.R.id.profile_friend_shelf_footerview, footerView)
        // Passing false makes the footer non-selectable.
        gridView.addFooterView(footerView, FOOTER_BOOK, false)
        gridView.adapter = when (shelfPage) {
            ProfileShelfPage.CurrentRead -> mCurrentReadShelfAdapter
            ProfileShelfPage.FinishRead -> mFinishReadShelfAdapter
            ProfileShelfPage.MixinRead -> mMixinReadShelfAdapter
        }
        gridView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Footer positions lie past the book list; the bounds check turns them into null,
                // so the click is ignored.
                if (position >= 0) {
                    val book = when (shelfPage) {
                        ProfileShelfPage.CurrentRead -> mCurrentReadBooks.takeIf { position < it.size }?.let { it[position] }
                        ProfileShelfPage.FinishRead -> mFinishReadBooks.takeIf { position < it.size }?.let { it[position] }
                        ProfileShelfPage.MixinRead -> mMixinReadBooks.takeIf { position < it.size }?.let { it[position] }
                    }
                    book?.let {
                        gotoBookDetail(it, BookDetailFrom.ProfileFriendShelf)
                    }
                }
            }
        }
        gridView.setOnScrollListener(object : AbsListView.OnScrollListener {

            // Estimates the scroll offset from the first visible row, assuming equal row heights.
            // With firstVisiblePosition 6, 3 columns, child height 200, paddingTop 20 and
            // child.top -50: rowTop = 400 and scrollY = 470. The offset drives the tab container's
            // divider when tabs are shown, and the top bar's divider otherwise.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                gridView.run {
                    val child = getChildAt(0)
                    if (child != null && numColumns > 0) {
                        val rowTop = (firstVisiblePosition / numColumns) * child.height
                        val scrollY = (rowTop + paddingTop) - child.top
                        if (mTabSegmentContainer.visibility == View.VISIBLE) {
                            mTabSegmentContainer.computeAndSetDividerAndShadowAlpha(scrollY)
                        } else {
                            mTopBar.computeAndSetDividerAlpha(scrollY)
                        }
                    }
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Image loading is paused only while flinging and resumed on any other scroll
                // state.
                val blockImageFetch = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                when (shelfPage) {
                    ProfileShelfPage.CurrentRead -> mCurrentReadShelfAdapter.blockImageFetch(blockImageFetch)
                    ProfileShelfPage.FinishRead -> mFinishReadShelfAdapter.blockImageFetch(blockImageFetch)
                    ProfileShelfPage.MixinRead -> mMixinReadShelfAdapter.blockImageFetch(blockImageFetch)
                }
            }

        })
        // Item views that implement Recyclable release their resources when the grid scraps them.
        gridView.setRecyclerListener { view ->
            if (view is Recyclable) {
                view.recycle()
            }
        }
        gridView.id = com.tencent.calvaza.ui.R.id.profile_friend_shelf_gridview
        layout.addView(gridView)
        return layout
    }

    /**
     * Reuses the cached view for the page, or creates and caches one. Data is rendered on every
     * call, so a re-instantiated page shows the current shelf.
     */
    private fun getPageView(shelfPage: ProfileShelfPage): View {
        val view = mProfileUIHelper.getCachePageView(shelfPage) ?: run {
            val pageView = createShelfView(shelfPage)
            mProfileUIHelper.cachePageView(shelfPage, pageView)
            pageView
        }
        renderData(shelfPage, friendShelf)
        return view
    }

    /**
     * Routes by item kind: shelfType 1 opens a lecture, then MP read records, comics and penguin
     * videos are checked in that order, and anything else opens book detail. MP records pass
     * updateTime.time divided by 1000, so 5000 becomes 5.
     */
    private fun gotoBookDetail(book: ShelfBook, from: BookDetailFrom) {
        when {
            book.shelfType == 1 -> {
                startFragment(BookLectureFragment(LectureConstructorData(book.bookId,
                        BookLectureFrom.Profile)))
            }
            BookHelper.isMpReadRecord(book) -> {
                startFragment(OfficialArticleListFragment(book.updateTime.time / 1000))
            }
            BookHelper.isComicBook(book) -> {
                BookEntrance.gotoComicReadFragment(this, book.bookId, OssSourceFrom.Profile)
            }
            BookHelper.isPenguinVideo(book) -> {
                // Penguin videos are not opened from this shelf
            }
            else -> {
                BookEntrance.gotoBookDetailFragment(this, book, BookDetailEntranceData(from, from.source.completeSource()))
            }
        }
    }

    /**
     * The tab segment follows the pager's adapter; tabs are added by hand in renderAll, not built
     * from page titles.
     */
    private fun initShelfPager() {
        mViewPager.adapter = mContentAdapter
        mTopBarSegment.setupWithViewPager(mViewPager, false)
    }

    private fun initTopBar() {
        // The top padding is cleared, and the bottom padding leaves room for the divider height.
        mTopBar.setPadding(mTopBar.paddingLeft, 0, mTopBar.paddingRight, resources.getDimensionPixelSize(R.dimen.topbar_divider_height))
        mTopBar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                hideKeyBoard()
                onBackPressed()
            }
        })
        val format = getString(R.string.profile_shelf_title)
        // The title string resource is a format that takes the user's display name.
        val title = UserHelper.getUserNameShowForMySelf(mUser).let {
            String.format(format, it)
        }
        mTopBar.title = title;
    }

    /**
     * Used when there is nothing to show. The user's own profile gets an empty-shelf prompt with a
     * button that opens the book store; other users get a plain tip.
     */
    private fun onNoInfo() {
        if (mIsMySelf) {
            fun gotoMessage(): String {
                return getString(R.string.bookshelf_empty_prompt_content)
            }
            fun gotoText(): String {
                return getString(R.string.bookstore_goto)
            }
            mEmptyView.show(false, gotoMessage(), null, gotoText(),
                    object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            startFragment(BookStoreFragment())
                        }
                    })
        } else {
            mEmptyView.showTipsViewText(getString(R.string.profile_empty_tip_title))
        }
    }

    /**
     * Does nothing until the page's view exists. renderAll calls this before the pager has created
     * a page, so the first fill of a page comes from getPageView. A null shelf shows the page's
     * empty state, but only after loading has finished.
     */
    private fun renderData(shelfPage: ProfileShelfPage, shelf: FriendShelf?) {
        mProfileUIHelper.getCachePageView(shelfPage)?.let {
        } ?: return
        if (shelf == null) {
            if (mShelfDataIsLoaded) {
                mProfileUIHelper.showEmpty(shelfPage)
            }
            return
        }
        when(shelfPage) {
            ProfileShelfPage.CurrentRead -> {
                configShelfAdapter(mCurrentReadShelfAdapter, mCurrentReadBooks, shelf.bookList, shelfPage)
            }
            ProfileShelfPage.FinishRead -> {
                configShelfAdapter(mFinishReadShelfAdapter, mFinishReadBooks, shelf.finishReadBooks, shelfPage)
            }
            ProfileShelfPage.MixinRead -> {
                configShelfAdapter(mMixinReadShelfAdapter, mMixinReadBooks, shelf.commonReadBooks, shelfPage)
            }
        }
    }

    /**
     * Turns every outcome of the shelf request into UI. Each callback sets mShelfDataIsLoaded
     * first so renderAll leaves the loading state.
     */
    private inner class ShelfRenderSub : RenderSubscriber<FriendShelf>() {

        init {
            setRenderListener(object : RenderListener<FriendShelf> {
                override fun isLoading(): Boolean {
                    return false
                }

                override fun render(shelf: FriendShelf?) {
                    mShelfDataIsLoaded = true
                    setFriendShelf(shelf)
                }

                // Shows an error message whose button calls initDataSource again, repeating the
                // request.
                override fun renderErrorView(e: Throwable) {
                    mShelfDataIsLoaded = true
                    mEmptyView.show(false, "加载失败", "", "点击重新加载", object : View.OnClickListener{
                        override fun onClick(v: View) {
                            initDataSource()
                        }
                    })
                }

                // Renders with whatever friendShelf is already held; when none is held, renderAll
                // ends in onNoInfo.
                override fun renderEmptyView() {
                    mShelfDataIsLoaded = true
                    renderAll()
                }

                override fun showLoading() {
                }

                override fun hideEmptyView() {
                }

                override fun cancelLoading() {
                }
            })
        }
    }

    /**
     * Stores the shelf and rebuilds all tabs and pages from it.
     */
    internal fun setFriendShelf(friendShelf: FriendShelf?) {
        this.friendShelf = friendShelf
        renderAll()
    }

    /**
     * Subscribes the shelf request to a new ShelfRenderSub, so results come back through its
     * render callbacks.
     */
    override fun initDataSource() {
        bindObservable(WRKotlinService.of(FriendShelfService::class.java)
                .getFriendShelf(mUser.userVid, false, true, -1)
                .refreshDBAfterNW(),
                ShelfRenderSub())
    }

    /**
     * Recomputes the item width for the new configuration and pushes it to each existing page
     * grid. The adapters also receive it and apply it to item views as getView is called.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newWidth = WRShelfItemSizeCalculator.shelfItemWidth(context)
        ProfileShelfPage.values().forEach {
            mProfileUIHelper.getGridView(it)?.setColumnWidth(newWidth)
        }
        mCurrentReadShelfAdapter.onColumnWidthChanged(newWidth)
        mFinishReadShelfAdapter.onColumnWidthChanged(newWidth)
        mMixinReadShelfAdapter.onColumnWidthChanged(newWidth)
    }

    /**
     * Binding must come first, because initTopBar and initShelfPager use the bound views. The
     * empty view starts in its loading state.
     */
    override fun onCreateView(): View? {
        WRKotlinKnife.bind(this, mBaseView)
        initTopBar()
        initShelfPager()
        mEmptyView.show(true)
        return mBaseView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the view bindings made in onCreateView.
        WRKotlinKnife.unBind(this)
    }

    /**
     * Rebuilds tabs and pages in a fixed order: current (when count > 0), finished, then
     * common-read (only for other users). Finished and common tabs show their count after the
     * label. Zero pages, or no shelf, falls back to onNoInfo.
     */
    fun renderAll() {
        if (mShelfDataIsLoaded) {
            mTopBarSegment.reset()
            mPages.clear()
            this.friendShelf?.let { shelf ->
                if (shelf.count > 0) {
                    mPages.add(ProfileShelfPage.CurrentRead)
                    renderData(ProfileShelfPage.CurrentRead, shelf)
                    mTopBarSegment.tabBuilder()
                            .setText(getString(R.string.profile_shelf_tab_current_read))
                            .build(context)
                            .apply {
                                // The current-read tab is left-aligned only when it will be the
                                // only tab, and centered otherwise.
                                if (shelf.finishReadBookCount == 0
                                        && (shelf.commonReadBookCount == 0 || mIsMySelf)) {
                                    setGravity(Gravity.LEFT)
                                } else {
                                    setGravity(Gravity.CENTER)
                                }
                            }
                            .let { mTopBarSegment.addTab(it) }
                }
                if (shelf.finishReadBookCount > 0) {
                    mPages.add(ProfileShelfPage.FinishRead)
                    renderData(ProfileShelfPage.FinishRead, shelf)
                    mTopBarSegment.tabBuilder()
                            .setText(resources.getString(R.string.profile_shelf_tab_finish_read) + " · " + shelf.finishReadBookCount)
                            .build(context)
                            .let { mTopBarSegment.addTab(it) }
                }
                if (shelf.commonReadBookCount > 0 && !mIsMySelf) {
                    mPages.add(ProfileShelfPage.MixinRead)
                    renderData(ProfileShelfPage.MixinRead, shelf)
                    mTopBarSegment.tabBuilder()
                            .setText(resources.getString(R.string.profile_shelf_tab_mixin_read) + " · " + shelf.commonReadBookCount)
                            .build(context)
                            .let { mTopBarSegment.addTab(it) }
                }
                mContentAdapter.notifyDataSetChanged()
                mTopBarSegment.notifyDataChanged()
                if (mPages.size == 0) {
                    onNoInfo()
                } else {
                    // With one page the tab bar is hidden, and that tab's content description
                    // becomes the top bar subtitle instead.
                    if (mPages.size == 1) {
                        mTabSegmentContainer.visibility = View.GONE
                        mTopBarSegment.getTab(0).contentDescription.toString().run {
                            mTopBar.setSubTitle(this)
                        }
                    } else {
                        mTabSegmentContainer.visibility = View.VISIBLE
                        mTopBar.setSubTitle(null)
                    }
                    // Uses mIndex when mPages.size >= mIndex, and 0 otherwise: with 2 pages,
                    // mIndex 1 selects tab 1 and mIndex 3 selects tab 0.
                    mTopBarSegment.selectTab(
                            if (mPages.size >= mIndex) {
                                mIndex
                            } else {
                                0
                            }
                    )
                    mEmptyView.hide()
                }
            } ?: onNoInfo()
        } else {
            mEmptyView.show(true)
        }
    }

    /**
     * Grid adapter for one page: it treats positions at or past count as Makeup cells and can
     * override item width after a configuration change.
     */
    class ShelfAdapter(context: Context): ShelfGridAdapter(context) {
        /**
         * 0 means no override; positive values come from onColumnWidthChanged.
         */
        private var mColumnWidth: Int = 0

        enum class FriendShelfItemType {
            /**
             * Count marks the end and is not a real type: its ordinal, 2, is the number of view
             * types.
             */
            Normal, Makeup, Count
        }

        private fun getItemType(position: Int): FriendShelfItemType {
            return when {
                position >= count -> FriendShelfItemType.Makeup
                else -> FriendShelfItemType.Normal
            }
        }

        override fun createItemView(context: Context, viewType: Int): ShelfItemView {
            val view = when (getItemType(viewType)) {
                FriendShelfItemType.Makeup -> {
                    MakupShelfItemView(context).apply {
                        initView(context)
                    }
                }
                else -> {
                    FriendShelfItemView(context).apply {
                        initView(context)
                        // The author line is hidden on items in the friend shelf grid.
                        bookAuthorView.visibility = View.GONE
                    }
                }
            }
            view.layoutParams = AbsListView.LayoutParams(WRShelfItemSizeCalculator.shelfItemWidth(context),
                    WRShelfItemSizeCalculator.shelfItemHeight(context))
            return view
        }

        override fun getItemViewType(position: Int): Int {
            return getItemType(position).ordinal
        }

        /**
         * Logs a book-detail exposure for each shown item with shelfType 0, then resizes the item
         * when mColumnWidth is set and differs from its current width. The height is recomputed
         * from the calculator at the same time.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val book = getItem(position)
            book?.let {
                if (it.shelfType == 0) {
                    OsslogCollect.logNewBookDetailExposure(OssSourceFrom.UserShelf, "", it.bookId)
                }
            }

            return super.getView(position, convertView, parent).apply {
                layoutParams?.let { params ->
                    if (mColumnWidth > 0 && mColumnWidth != params.width) {
                        params.width = mColumnWidth
                        params.height = WRShelfItemSizeCalculator.shelfItemHeight(this@ShelfAdapter.context)
                        layoutParams = params
                    }
                }
            }

        }

        override fun getViewTypeCount(): Int {
            return FriendShelfItemType.Count.ordinal
        }

        fun onColumnWidthChanged(columnWidth: Int) {
            mColumnWidth = columnWidth;
        }

        /**
         * Returns null for positions at or past count, which getView and the Makeup cells rely on.
         */
        override fun getItem(index: Int): ShelfBook? {
            return if (index < count) {
                super.getItem(index)
            } else {
                null
            }
        }

    }
}
