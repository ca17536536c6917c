/*
 * Shows a book's chapter list and an in-book content search result list in the same space below a
 * header bar, with only one of them visible at a time depending on mInSearchMode. Keywords from
 * the header's search bar go to BookService.contentSearch on a background scheduler, come back on
 * the main thread and fill the search adapter. Result clicks go to OnSearchListener, and chapter
 * clicks go to OnChapterClickListener. After the chapter list scrolls, clickScrollType picks what
 * the header's scroll button offers, mostly through a 100 ms delayed onScrollEnd. Changing mode
 * moves the bottom bar's paging buttons between the two recycler views. Before isInited is set,
 * notifyDataSetChanged and setSelection store their work in mDelayToUI under a key instead of
 * running it.
 */
package com.tencent.calvaza.reader.container.catalog.chapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.recyclerView.QMUIRVDraggableScrollBar
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter
import com.tencent.calvaza.bookservice.domain.ContentSearchResultInterface
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.catalog.BaseBookChapterHeaderView
import com.tencent.calvaza.reader.container.catalog.BaseCatalog
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.storage.ChapterIndex
import com.tencent.calvaza.store.view.WRPagingLinearLayoutManager
import com.tencent.calvaza.ui.ContinuousBottomFoldLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.bottombar.BottomBarButton
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import rx.android.schedulers.AndroidSchedulers

class ChapterCatalog(context: Context) : BaseCatalog(context), AnkoLogger {
    /**
     * Built lazily on first access, which happens in initHeaderBar during init, before addView
     * needs it.
     */
    private val mHeaderBar: ChapterCatalogHeaderBar by lazy { ChapterCatalogHeaderBar(context) }
    private val mChapterFoldView = ContinuousBottomFoldLayout(context)
    private val mChapterIndexAdapter = ChapterIndexAdapter(context)
    private val mChapterLayoutManager = WRPagingLinearLayoutManager(context)
    private val mSearchFoldView = ContinuousBottomFoldLayout(context)
    private val mSearchIndexAdapter = SearchIndexAdapter(context)
    private val mSearchLayoutManager = WRPagingLinearLayoutManager(context)
    /**
     * Decides which list, adapter and layout manager the paging buttons act on, and which
     * empty-state logic toggleEmptyView uses. Only setSearchMode changes it.
     */
    private var mInSearchMode = false
    /**
     * Null until setBottomBar is called. Every use goes through ?., so without a bar no paging
     * buttons are moved.
     */
    private var mBottomBar: BottomBar? = null

    private var onChapterClickListener: OnChapterClickListener? = null
    private var searchListener: OnSearchListener? = null
    /**
     * Null until setBookId is called. In that case onSearch sends an empty string as the book id.
     */
    private var bookId: String? = null

    /**
     * Pages the visible list forward. Only chapter mode refreshes the header button afterwards,
     * because clickScrollType reads only chapter-list positions.
     */
    private val scrollNext: (BottomBarButton) -> Unit = {
        if (mInSearchMode) {
            mSearchLayoutManager.scrollToNextPage()
        } else {
            mChapterLayoutManager.scrollToNextPage()
            postDelayed( { onScrollEnd(clickScrollType()) }, 100)
        }
    }

    /**
     * Mirror of scrollNext for the previous page.
     */
    private val scrollPrevious: (BottomBarButton) -> Unit =
            {
                if (mInSearchMode) {
                    mSearchLayoutManager.scrollToPreviousPage()
                } else {
                    mChapterLayoutManager.scrollToPreviousPage()
                    postDelayed( { onScrollEnd(clickScrollType()) }, 100)
                }
            }

    init {
        // Starts in the empty and loading state. mInSearchMode is still false here, so this goes
        // through the chapter branch of toggleEmptyView.
        toggleEmptyView(true, true, false)

        // listView
        initListView()
        // adapter
        initAdapter()

        // init headerBar
        initHeaderBar()
        addView(mHeaderBar)

        val params = initListViewLayoutParams()
        params.addRule(RelativeLayout.BELOW, mHeaderBar.id)
        addView(mChapterFoldView, params)
        addView(mSearchFoldView, params)

        val cornerProgressFixer = QMUIRVDraggableScrollBar(16, 0, 0)
        // With fading off, the draggable scroll bar stays drawn all the time.
        cornerProgressFixer.setEnableScrollBarFadeInOut(false)
        cornerProgressFixer.setScrollBarDrawable(ContextCompat.getDrawable(context, com.tencent.calvaza.qr.R.drawable.eink_s_reading_scroller))
        cornerProgressFixer.attachToStickSectionLayout(mChapterFoldView)

        val scrollBar = QMUIRVDraggableScrollBar(0, 0, 0)
        scrollBar.setEnableScrollBarFadeInOut(false)
        scrollBar.setScrollBarDrawable(ContextCompat.getDrawable(context, com.tencent.calvaza.qr.R.drawable.eink_s_reading_scroller))
        scrollBar.attachToStickSectionLayout(mSearchFoldView)
        mSearchFoldView.visibility = View.GONE

        mChapterFoldView.setAdapter(mChapterIndexAdapter)
        mSearchFoldView.setAdapter(mSearchIndexAdapter)

        // From here on, notifyDataSetChanged and setSelection act directly instead of queuing into
        // mDelayToUI.
        isInited = true
    }

    /**
     * Returns None when the list is empty or every row is fully visible. Otherwise it compares the
     * highlighted row with the last visible row. Example with 50 rows: highlight 30 and last
     * visible 12 gives Current. Highlight 5 and last visible 12 gives Bottom. Highlight 5 and last
     * visible 49 gives Top.
     */
    private fun clickScrollType(): ClickScrollType {
        if (mChapterIndexAdapter.itemCount <= 0
                ||( mChapterLayoutManager.findLastCompletelyVisibleItemPosition() == mChapterIndexAdapter.itemCount - 1
                    && mChapterLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) ) {
            return ClickScrollType.None
        }
        var result = ClickScrollType.None
        val highLightPos = mChapterIndexAdapter.currentHighLightPos()
        val lastPosition = mChapterLayoutManager.findLastVisibleItemPosition()
        // A negative position means no row is laid out, so result stays None.
        if (lastPosition < 0){
            result
        } else {
            result = if (highLightPos > lastPosition) {
                ClickScrollType.Current
            } else {
                // The first condition is always true here, since the highlight is not past
                // lastPosition. The choice rests on whether the final row is already visible.
                if (highLightPos <= lastPosition && lastPosition != mChapterIndexAdapter.itemCount - 1) {
                    ClickScrollType.Bottom
                } else {
                    ClickScrollType.Top
                }
            }
        }
        return result
    }

    private fun initHeaderBar() {
        val params = RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        mHeaderBar.layoutParams = params
        mHeaderBar.id = QMUIViewHelper.generateViewId()

        // The toBottom flag is ignored. clickScrollType alone decides between top, bottom and
        // current.
        mHeaderBar.setListener(object : BaseBookChapterHeaderView.Listener {
            override fun scrollToBottomOrTop(toBottom: Boolean) {
                scrollToBottomOrTopOrCurrent()
            }
        })
        mHeaderBar.renderScrollButton(ClickScrollType.None)

        mHeaderBar.mSearchBar.setSearchBarListener(object : SearchBar.SearchBarListener {
            // Leaving search from the bar only notifies the listener and clears results. It does
            // not call setSearchMode. A mChoosePos of -1 means no result row is marked as chosen.
            override fun exitSearchMode() {
                searchListener?.exitSearchMode()
                mSearchIndexAdapter.reset()
                mSearchIndexAdapter.mChoosePos = -1
            }

            override fun onClear() {
                mSearchIndexAdapter.reset()
                mSearchIndexAdapter.mChoosePos = -1
                // Clearing shows neither the empty message nor the loading state.
                toggleEmptyView(false, false, false)
            }

            override fun onSearch(keyword: String) {
                mSearchIndexAdapter.mChoosePos = -1
                // The loading view is shown at subscribe time only if the bar still holds text.
                // The filter drops a response that arrives after the bar was cleared, so a late
                // result cannot refill the list.
                WRKotlinService.of(BookService::class.java).contentSearch(bookId ?: "", keyword)
                        .subscribeOn(WRSchedulers.background())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            if (mHeaderBar.mSearchBar.hasSearchContent()){
                                toggleEmptyView(false, true, false)
                            }
                        }
                        .filter {
                            mHeaderBar.mSearchBar.hasSearchContent()
                        }
                        .subscribe({
                            // An empty or null data list counts as no result. The adapter is reset
                            // and the search_no_result message is shown.
                            var hasSearchResult = false
                            if (it?.data?.isNotEmpty() == true) {
                                hasSearchResult = true
                                mSearchIndexAdapter.setData(keyword, it)
                            }
                            if (hasSearchResult) {
                                // isEmpty() checks the adapter of the current mode, so if the user
                                // has already left search mode this updates the chapter view.
                                toggleEmptyView(isEmpty(), false, false)
                            } else {
                                mSearchIndexAdapter.reset()
                                toggleEmptyView(true, false, false)
                            }
                        }, {
                            // Any error ends up showing the load_error message; see the isError
                            // step at the end of toggleEmptyView.
                            toggleEmptyView(false, false, true)
                        })
            }


            override fun onSearchModeChanged(intoSearchMode: Boolean) {
                mSearchIndexAdapter.mChoosePos = -1
                setSearchMode(intoSearchMode)
            }

        })
     }

    private fun initListView() {
        mChapterFoldView.stickySectionWrapView.setBackgroundColor(
                ContextCompat.getColor(context, com.tencent.qbar.R.color.white))
        mChapterFoldView.recyclerView.setPadding(0, 0, 0, 0)
        mChapterFoldView.recyclerView.itemAnimator = NoBlinkItemAnimator()
        mChapterFoldView.recyclerView.setClipToPadding(false)
        mChapterFoldView.recyclerView.layoutManager = mChapterLayoutManager
        // Supplies the height of the sticky section header while it is visible, or 1 when it is
        // hidden, as the offset WRPagingLinearLayoutManager asks for. The three lambda arguments
        // are ignored.
        mChapterLayoutManager.scrollOffset = { _, _, _ ->
            if (mChapterFoldView.stickySectionWrapView.visibility == View.VISIBLE) {
                mChapterFoldView.stickySectionWrapView.height
            } else {
                1
            }
        }

        mSearchFoldView.stickySectionWrapView.onlyShowBottomDivider(0, 0, context.dimen(com.tencent.qbar.R.dimen.list_divider_height), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))
        mSearchFoldView.stickySectionWrapView.setBackgroundColor(
                ContextCompat.getColor(context, com.tencent.qbar.R.color.white))
        mSearchFoldView.recyclerView.setPadding(0, 0, 0, 0)
        mSearchFoldView.recyclerView.itemAnimator = NoBlinkItemAnimator()
        mSearchFoldView.recyclerView.setClipToPadding(false)
        mSearchFoldView.recyclerView.layoutManager = mSearchLayoutManager

        // One listener instance is shared by both recycler views.
        val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            val titleBeginAnimateTop: Int = context.dip(16)

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Only the chapter list refreshes the header button, and only once a scroll has
                // fully stopped.
                if (!mInSearchMode && newState == RecyclerView.SCROLL_STATE_IDLE){
                    onScrollEnd(clickScrollType())
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()
                // The divider counts as shown once the first row has scrolled up past 16dp, or
                // once any later row is first. Example at density 2: the first child's top is
                // -40px, and 40 > 32px, so displayDivider is true.
                val displayDivider =
                        if (firstVisibleItemPos == 0) {
                            -(layoutManager.getChildAt(0)?.top ?: 0) > titleBeginAnimateTop
                        } else {
                            firstVisibleItemPos > 0
                        }
                // The negation of displayDivider is passed as the second argument.
                mHeaderBar.toggleDividerWithInset(true, !displayDivider)
            }
        }
        mChapterFoldView.recyclerView.addOnScrollListener(scrollListener)
        mSearchFoldView.recyclerView.addOnScrollListener(scrollListener)
    }

    private fun isEmpty(): Boolean {
        return if (mInSearchMode) mSearchIndexAdapter.itemCount == 0 else mChapterIndexAdapter.itemCount == 0
    }

    private fun setSearchMode(toSearchMode: Boolean) {
        // Repeated calls with the current mode do nothing, so the paging buttons are never added
        // twice.
        if (mInSearchMode == toSearchMode) return
        if (!toSearchMode) {
            mHeaderBar.exitSearchMode()
            mChapterFoldView.visibility = VISIBLE
            mSearchFoldView.visibility = View.GONE
            mBottomBar?.removePagingButtonToScrollView(mSearchFoldView.recyclerView)
            mBottomBar?.addPagingButtonToScrollView(mChapterFoldView.recyclerView, scrollPrevious, scrollNext)
            // On leaving search, the chapter list jumps back to its selection before the listener
            // hears about the exit.
            setSelection()
            searchListener?.exitSearchMode()
        } else {
            mHeaderBar.enterSearchMode()
            mSearchFoldView.visibility = VISIBLE
            mChapterFoldView.visibility = View.GONE
            mBottomBar?.removePagingButtonToScrollView(mChapterFoldView.recyclerView)
            mBottomBar?.addPagingButtonToScrollView(mSearchFoldView.recyclerView, scrollPrevious, scrollNext)
        }
        // The flag is updated only after the views are switched.
        this.mInSearchMode = toSearchMode
    }

    /**
     * When the last visible row is more than FAST_JUMP_DISTANCE short of the end, the list first
     * jumps to lastPos - 20. The final scroll is then posted to the next frame. Example with 200
     * rows and last visible 30: 30 < 179, so it jumps to 179, then to 199.
     */
    override fun doScrollBottom() {
        val lastPos = mChapterIndexAdapter.itemCount - 1
        // Schedules the header refresh 100 ms ahead, then scrolls. The refresh therefore reads
        // positions after the scroll.
        val scrollTask = {
            postDelayed({ onScrollEnd(clickScrollType()) }, 100)
            mChapterFoldView.recyclerView.scrollToPosition(lastPos)
        }
        if (mChapterLayoutManager.findLastVisibleItemPosition() < lastPos - FAST_JUMP_DISTANCE) {
            mChapterFoldView.recyclerView.scrollToPosition(lastPos - FAST_JUMP_DISTANCE)
            post { scrollTask() }
        } else {
            scrollTask()
        }
    }


    override fun doScrollTop() {
        val scrollTask = {
            postDelayed({ onScrollEnd(clickScrollType()) }, 100)
            mChapterFoldView.recyclerView.scrollToPosition(0)
        }
        // Same two-step jump towards row 0. Example: first visible 60 > 20, so it jumps to 20,
        // then to 0.
        if (mChapterLayoutManager.findFirstVisibleItemPosition() > FAST_JUMP_DISTANCE) {
            mChapterFoldView.recyclerView.scrollToPosition(FAST_JUMP_DISTANCE)
            post { scrollTask() }
        } else {
            scrollTask()
        }
    }

    override fun doSetCursor(cursor: WRBookCursor) {
        // The header always takes the cursor. The adapters take it only when it is a
        // WRReaderCursor.
        mHeaderBar.setCursor(cursor)
        if (cursor is WRReaderCursor) {
            mChapterIndexAdapter.setCursor(cursor)
            mSearchIndexAdapter.setCursor(cursor)
        }
    }

    fun getOnChapterClickListener(): OnChapterClickListener? {
        return onChapterClickListener
    }

    fun getSearchListener(): OnSearchListener? {
        return searchListener
    }

    fun initAdapter() {
        mChapterIndexAdapter.setCallback(object : QMUIStickySectionAdapter.Callback<ChapterIndex, ChapterIndex> {
            override fun loadMore(section: QMUISection<ChapterIndex, ChapterIndex>?, loadMoreBefore: Boolean) {}

            override fun onItemClick(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int) {
                // Clicks with no section, and item indexes other than -2 or at least 0, are
                // ignored.
                val section: QMUISection<ChapterIndex, ChapterIndex> = mChapterIndexAdapter.getSection(position)
                        ?: return
                val itemIndex = mChapterIndexAdapter.getItemIndex(position)
                // -2 marks the section header
                if (itemIndex == -2) {
                    // isBookFirstChapter is true only for adapter position 0.
                    onChapterClickListener?.onChapterClickListener(section.header, position == 0)
                } else if (itemIndex >= 0) {
                    onChapterClickListener?.onChapterClickListener(section.getItemAt(itemIndex), position == 0)
                }
            }

            override fun onItemLongClick(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int): Boolean {
                return false
            }
        })

        mSearchIndexAdapter.setCallback(object : QMUIStickySectionAdapter.Callback<SearchUI, SearchUI> {
            override fun loadMore(section: QMUISection<SearchUI, SearchUI>?, loadMoreBefore: Boolean) {}

            override fun onItemClick(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int) {
                // Rows that are not SearchUI, or that have no contentSearchResult, do nothing on
                // click.
                val searchUI: SearchUI = mSearchIndexAdapter.getSectionItem(position) as SearchUI? ?: return
                searchUI.contentSearchResult?.let {
                    QMUIKeyboardHelper.hideKeyboard(this@ChapterCatalog)
                    searchListener?.showContentSearchResult(it,
                            mSearchIndexAdapter.mKeyWord, mSearchIndexAdapter.mContentSearchResultList?.searchCount ?: 0)

                    // Both the old and the new chosen rows are redrawn, so only the newly clicked
                    // one shows as chosen.
                    val oldPos = mSearchIndexAdapter.mChoosePos
                    mSearchIndexAdapter.mChoosePos = position
                    mSearchIndexAdapter.notifyItemChanged(oldPos)
                    mSearchIndexAdapter.notifyItemChanged(position)
                }
            }

            override fun onItemLongClick(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int): Boolean {
                return false
            }
        })
        // Registered only on the chapter adapter. It still reads the emptiness of whichever
        // adapter matches the current mode, so any chapter data change re-evaluates the empty
        // view.
        val observer = object : RecyclerView.AdapterDataObserver() {
            val isEmpty: Boolean get() = if (mInSearchMode) {
                mSearchIndexAdapter.itemCount == 0
            } else {
                mChapterIndexAdapter.itemCount == 0
            }

            override fun onChanged() {
                toggleEmptyView(isEmpty, false, false)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                toggleEmptyView(isEmpty, false, false)            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                toggleEmptyView(isEmpty, false, false)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                toggleEmptyView(isEmpty, false, false)
            }
        }
        mChapterIndexAdapter.registerAdapterDataObserver(observer)
    }

    override fun initEmptyView() {
        super.initEmptyView()

        // The base empty view is replaced by the reader_chapter_fail message.
        mCatalogEmptyView.show(resources.getString(com.tencent.calvaza.eink.R.string.reader_chapter_fail), null)
    }

    override fun initExtra() {
        // The header bar's delayInit runs in this step.
        mHeaderBar.delayInit()
    }

    fun isInSearchMode() = mInSearchMode

    /**
     * Fills the search bar with the keyword, then switches the catalog into search mode.
     */
    fun mockSearch(keyword: String) {
        mHeaderBar.mSearchBar.mockSearch(keyword)
        setSearchMode(true)
    }

    /**
     * Refreshes both adapters. Before init the work is stored under the "notifyDataSetChanged"
     * key.
     */
    override fun notifyDataSetChanged() {
        if (!isInited){
            mDelayToUI.put("notifyDataSetChanged", Runnable {
                mChapterIndexAdapter.refreshDataSetChanged()
                mSearchIndexAdapter.refresh(true)
            })
        } else {
            mChapterIndexAdapter.refreshDataSetChanged()
            mSearchIndexAdapter.refresh(true)
        }
    }

    /**
     * The header button shows the given type; None leaves the button with nothing to jump to.
     */
    fun onScrollEnd(type: ClickScrollType) {
        mHeaderBar.renderScrollButton(type)
    }

    override fun onlyRefreshUI() {
        // Only the chapter adapter is redrawn, and only after init.
        if (isInited) {
            mChapterIndexAdapter.notifyDataSetChanged()
        }
    }

    fun scrollToBottomOrTop(toBottom: Boolean) {
        // An empty chapter list makes this a no-op.
        if (mChapterIndexAdapter.itemCount == 0) return
        if (toBottom) {
            doScrollBottom()
        } else {
            doScrollTop()
        }
    }


    /**
     * Performs the jump that clickScrollType picks, logs a matching KVLog event, and returns the
     * type. None does nothing and logs nothing.
     */
    fun scrollToBottomOrTopOrCurrent(): ClickScrollType {
        val clickScrollType = clickScrollType()
        when (clickScrollType) {
            ClickScrollType.Top -> {
                doScrollTop()
                KVLog.EInkLauncher.Reading_Catalog_Jump_to_Start_Touch.report()
            }
            ClickScrollType.Bottom -> {
                doScrollBottom()
                KVLog.EInkLauncher.Reading_Catalog_Jump_to_End_Touch.report()
            }
            ClickScrollType.Current -> {
                setSelection()
                KVLog.EInkLauncher.Reading_Catalog_Jump_to_Current_Touch.report()
            }
            ClickScrollType.None -> {}
        }
        return clickScrollType
    }

    fun setBookId(bookId: String) {
        this.bookId = bookId
    }

    fun setBottomBar(bottomBar: BottomBar) {
        mBottomBar = bottomBar
        // Paging buttons are always attached to the chapter list here, whatever the current mode.
        mBottomBar?.addPagingButtonToScrollView(mChapterFoldView.recyclerView, scrollPrevious, scrollNext)
    }

    fun setOnChapterClickListener(onChapterClickListener: OnChapterClickListener?) {
        this.onChapterClickListener = onChapterClickListener
    }

    fun setSearchListener(searchListener: OnSearchListener?) {
        this.searchListener = searchListener
    }

    /**
     * Scrolls the chapter list to the adapter's selected row, then refreshes the header button 100
     * ms later.
     */
    override fun setSelection() {
        if (!isInited){
            mDelayToUI.put("setSelection", Runnable {
                mChapterIndexAdapter.setSelection(mChapterFoldView)
                postDelayed({ onScrollEnd(clickScrollType()) }, 100)
            })
        } else {
            mChapterIndexAdapter.setSelection(mChapterFoldView)
            postDelayed({ onScrollEnd(clickScrollType()) }, 100)
        }
    }

    override fun toggleEmptyView(isEmpty: Boolean, isLoading: Boolean, isError: Boolean) {
        // In search mode, empty wins over loading, and otherwise the list is shown. isError is not
        // checked in this branch.
        if (mInSearchMode) {
            when {
                isEmpty -> {
                    mSearchFoldView.visibility = View.GONE
                    mCatalogEmptyView.show(resources.getString(com.tencent.calvaza.eink.R.string.search_no_result), null)
                }
                isLoading -> {
                    mSearchFoldView.visibility = View.GONE
                    mCatalogEmptyView.show(true)
                }
                else -> {
                    mSearchFoldView.visibility = View.VISIBLE
                    mCatalogEmptyView.hide()
                }
            }
        } else {
            super.toggleEmptyView(isEmpty, isLoading, isError)

            // The header refresh is skipped while the base class leaves the empty view showing.
            if (!mCatalogEmptyView.isShowing){
                postDelayed({ onScrollEnd(clickScrollType()) }, 100)
            }
            mChapterFoldView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        }
        // This applies in both modes. Example: onSearch's error call (false, false, true) first
        // shows the list and hides the empty view, then shows load_error here.
        if (isError) {
            mCatalogEmptyView.show(resources.getString(com.tencent.calvaza.qr.R.string.load_error), null)
        }
    }

    fun toggleSearchMode(isSearchMode: Boolean) {
        // The search bar is put out of search mode before the catalog's own mode is set.
        mHeaderBar.mSearchBar.setSearchMode(false)
        setSearchMode(isSearchMode)
    }

    interface OnChapterClickListener {
        /**
         * isBookFirstChapter is true when the clicked row is adapter position 0.
         */
        fun onChapterClickListener(index: ChapterIndex, isBookFirstChapter: Boolean)
    }

    interface OnSearchListener {
        fun exitSearchMode()
        /**
         * count defaults to 0, matching the fallback used when no result list exists.
         */
        fun showContentSearchResult(contentSearchResult: ContentSearchResultInterface, keyword: String?, count: Int = 0)
    }

    /**
     * None means the header scroll button has no target. Top, Bottom and Current map to
     * doScrollTop, doScrollBottom and setSelection.
     */
    enum class ClickScrollType {
        None, Top, Bottom, Current
    }

    companion object {
        /**
         * The number of rows kept between the first quick jump and the final target in doScrollTop
         * and doScrollBottom.
         */
        const val FAST_JUMP_DISTANCE = 20
    }
}
