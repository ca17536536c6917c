/*
 * Feeds a RecyclerView with comic reader pages, mapping each ReaderPage type to a view holder and
 * view. It also adds synthetic pages around the chapter data: a flyleaf page before the first
 * chapter, and recommend, top-review and last pages after the book's last chapter. setNewData and
 * loadMoreEnd decide when those pages are inserted, and setNewData also turns off further loading
 * on that side. The notify methods later refresh or insert them when shelf, recommendation or
 * review data change. Attach callbacks report page and chapter changes to the
 * OnPageChangedListener, throttled by timestamps, and readingPosition turns the first visible page
 * and scroll state into a ReadPosition.
 */
package com.tencent.calvaza.comic.view

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.book.BookEntrance
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.comic.ComicReaderActionDelegate
import com.tencent.calvaza.comic.ReadPosition
import com.tencent.calvaza.comic.cursor.ComicReaderCursor
import com.tencent.calvaza.comic.domain.ComicSources
import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.view.experimental.BaseAdapter
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.BaseFragmentActivity
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.container.pageview.ThemeEmptyView
import com.tencent.calvaza.reader.theme.ThemeManager
import com.tencent.calvaza.ui.imgloader.ImageFetcher
import com.tencent.calvaza.util.DrawUtils
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OssSourceFrom
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Scheduler

/**
 * The ReaderPage type doubles as the RecyclerView view type, so the numbers in onCreateViewHolder
 * and onBindViewHolder are page types. Listeners and the action handler are set after construction
 * and read only when views are created, bound or clicked.
 */
open class ComicPageAdapter(context: Context, bookId: String, private val mReaderCursor: ComicReaderCursor, private val mComicSources: ComicSources, getImageCallbackScheduler: Scheduler) : BaseAdapter(context, bookId, null), ComicSnapHelper.IAdapter {
    private var mActionListener: ActionListener? = null
    /**
     * Timestamp in milliseconds of the last chapter-attach report, used for the 700 ms throttle in
     * onViewAttachedToWindow.
     */
    private var mLastChapterChanged: Long = 0
    /**
     * Timestamp in milliseconds of the last page-attach report, used for the 200 ms throttle.
     */
    private var mLastPageChanged: Long = 0
    private var mOnPageChangedListener: OnPageChangedListener? = null
    private var mReaderActionHandler: ComicReaderActionDelegate? = null
    val imageFetcher: ImageFetcher = ImageFetcher(mContext, getImageCallbackScheduler)
    /**
     * Starts equal to the flyleaf page's chapterUid, so attaching the flyleaf first does not count
     * as a chapter change.
     */
    private var oldChapterUid = Int.MIN_VALUE
    /**
     * Starts at 0, so a holder attaching at adapter position 0 is not reported until another
     * position has been reported.
     */
    private var oldPageAdapterIndex = 0
    /**
     * Recomputed on every onCreateViewHolder and shared by later binds, so all holders use the
     * size from the most recent creation.
     */
    private var suggestedViewHeight = 0
    private var suggestedViewWidth = 0
    /**
     * Stays -1 until an add-to-shelf click on a review view records that chapter. It is then
     * passed to every review holder on bind.
     */
    private var chapterUidWhereClickedAddShelf = -1

    /**
     * Page and chapter events of the comic list; each does nothing unless overridden. A page
     * coming into view is reported as selected (with its chapter and the chapter's page count), and
     * a load at either end as a request for more chapters after or before that page.
     */
    abstract class OnPageChangedListener {
        open fun loadNextChapter(i: Int) {}

        open fun loadPreviousChapter(i: Int) {}

        open fun onChapterAttachToWindow(readerPage: ReaderPage) {}

        open fun onPageAttachToWindow(readerPage: ReaderPage) {}

        open fun turnToLastPage() {}

        open fun onPageSelectedCompleted(position: Int, chapterUid: Int, chapterPage: Int, pageCount: Int, pageOffset: Int) {}

        open fun loadMoreChapter(position: Int, chapterUid: Int, chapterPage: Int, loadAfter: Boolean) {}
    }

    /**
     * Builds the trailing pages in this order: recommend (only if a list exists), top review, then
     * last page. The loop then numbers them after the given page. Example: page pageIdx 10,
     * chapterPage 4 with a recommend list gives recommend 11/5, review 12/6, last 13/7. Without a
     * list it gives review 11/5 and last 12/6.
     */
    private fun createFinishPagesAfterPage(page: ReaderPage): List<ReaderPage> {
        val result = ArrayList<ReaderPage>()
        val recommendPage = createRecommendPageAfterPage(page)
        if (recommendPage != null) {
            result.add(recommendPage)
        }
        ReaderPage(9, page.chapter).apply {
            // With no top reviews yet, the page keeps no data; onBindTopReview fills it again at
            // bind time.
            mComicSources.topReviews?.also { data = it }
        }.also { result.add(it) }
        result.add(ReaderPage(6, page.chapter))

        var pageIdx = page.pageIdx + 1
        var chapterPage = page.chapterPage + 1
        for (p in result) {
            p.chapterPage = chapterPage
            p.pageIdx = pageIdx
            chapterPage += 1
            pageIdx += 1
        }
        return result
    }

    /**
     * The flyleaf gets a bare chapter that carries only the book id and Int.MIN_VALUE as
     * chapterUid, matching the initial oldChapterUid.
     */
    private fun createFlyleafPage(): ReaderPage {
        return ReaderPage(7, Chapter().apply {
            bookId = mReaderCursor.bookId
            chapterUid = Int.MIN_VALUE
        })
    }

    /**
     * Returns null while interestBookList is null, so callers simply leave the recommend page out.
     */
    private fun createRecommendPageAfterPage(page: ReaderPage): ReaderPage? {
        mComicSources.interestBookList?.also { list ->
            return ReaderPage(8, page.chapter).apply {
                data = list
                pageIdx = page.pageIdx + 1
            }
        }
        return null
    }

    /**
     * Before the adapter is attached to a RecyclerView, it refreshes everything. After that, only
     * on-screen children of types 3 and 7 are re-bound, because off-screen ones read the current
     * state when bound later.
     */
    fun notifyAddShelfChanged() {
        val recyclerView = mRecyclerView
        if (recyclerView == null) {
            this.notifyDataSetChanged()
            return
        }
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(i))
            when (getItemViewType(position)) {
                3, 7 -> this.notifyItemChanged(position)
            }
        }
    }

    /**
     * Walks backwards from the last data index while pages are finish pages. If a type 8 page
     * exists, it is re-bound. Otherwise, on reaching the first finish page, a recommend page is
     * inserted there. Example: body, review, last becomes body, recommend, review, last. It stops
     * at once if the last page is not a finish page.
     */
    fun notifyRecommendBookChanged() {
        val count = this.dataCount - 1
        var i = count
        while (i >= 0) {
            val page = this.getPage(i)
            if (!page.isFinishPage) {
                return
            }
            if (page.type == 8) {
                this.notifyItemChanged(this.getDataPosition(i))
                return
            }
            if (i > 0 && !this.getPage(i - 1).isFinishPage) {
                this.createRecommendPageAfterPage(this.getPage(i - 1))?.let {
                    this.addDataAt(i, listOf(it))
                }
                return
            }
            --i
        }
    }

    /**
     * Checks the last two data entries, newest first, because the review page sits either last but
     * one (no recommend page) or among the last two.
     */
    fun notifyTopReviewChanged() {
        val count = this.dataCount - 1
        val n = this.dataCount - 2
        if (count >= n) {
            var it = count
            while (true) {
                if (this.getPage(it).type == 9) {
                    this.notifyItemChanged(this.getDataPosition(it))
                }
                if (it == n) break
                --it
            }
        }
    }

    /**
     * The view type is the page type as-is; onBindViewHolder and onCreateViewHolder switch on
     * these values.
     */
    override fun getViewType(position: Int, page: ReaderPage): Int =
            page.type

    /**
     * Null when there is no data; otherwise the first visible page, skipping a leading loading
     * item.
     */
    val currentPage: ReaderPage?
        get() {
            if (dataCount <= 0) {
                return null
            }
            return findFirstVisiblePage()
        }

    /**
     * Type 0 is the ComicPayItemView cover holder; positions out of range count as not paid views.
     */
    override fun isPayItemView(position: Int): Boolean =
            position >= 0 && position < itemCount && getItemViewType(position) == 0

    /**
     * The base class runs first, then both the legacy per-position callback and loadMoreChapter
     * with loadAfter true. loadMoreChapter is only called when the position resolves to a page.
     */
    override fun loadAfter(position: Int) {
        super.loadAfter(position)
        mOnPageChangedListener?.loadNextChapter(position)
        getItem(position)?.let { page ->
            mOnPageChangedListener?.loadMoreChapter(position, page.chapterUid, page.chapterPage, true)
        }
    }

    /**
     * Mirror of loadAfter, with loadAfter false in loadMoreChapter.
     */
    override fun loadBefore(position: Int) {
        super.loadBefore(position)
        mOnPageChangedListener?.loadPreviousChapter(position)
        getItem(position)?.let { page ->
            mOnPageChangedListener?.loadMoreChapter(position, page.chapterUid, page.chapterPage, false)
        }
    }
    /**
     * When the end after is reached and more than one page exists, the finish pages are appended
     * after the last page. When the start is reached, a flyleaf page is placed at data index 0.
     */
    override fun loadMoreEnd(isAfter: Boolean) {
        super.loadMoreEnd(isAfter)
        if (isAfter) {
            if (dataCount > 1) {
                addDataAt(dataCount, createFinishPagesAfterPage(lastPage))
            }
        } else {
            addDataAt(0, listOf(createFlyleafPage()))
        }
    }

    /**
     * The pay view gets the suggested width and a minimum height taken from a dimension resource.
     * getItem must resolve here, or the !! throws.
     */
    private fun onBindViewHolder(holder: ChapterCoverHolder, position: Int) {
        val readerPage = getItem(position)
        holder.mReaderPage = readerPage
        holder.update(readerPage!!, suggestedViewWidth,
                mContext.resources.getDimensionPixelSize(R.dimen.comic_pay_itemView_minHeight), imageFetcher)
    }

    private fun onBindViewHolder(holder: ComicImageHolder, position: Int) {
        val readerPage = getItem(position)
        holder.mReaderPage = readerPage
        holder.update(readerPage!!, this.suggestedViewWidth, imageFetcher)
    }

    /**
     * The recorded add-to-shelf chapter goes to every review holder, so each bind can compare it
     * with its own page.
     */
    private fun onBindViewHolder(holder: ComicReviewHolder, position: Int) {
        holder.mReaderPage = getItem(position)
        getItem(position)?.apply {
            holder.update(this, position, imageFetcher, chapterUidWhereClickedAddShelf)
        }
    }

    private fun onBindViewHolder(holder: ChapterErrorHolder, position: Int) {
        holder.update(getItem(position)!!)
    }

    private fun onBindViewHolder(holder: ChapterSoldoutHolder, position: Int) {
        holder.update(getItem(position)!!, suggestedViewWidth, suggestedViewHeight, imageFetcher)
    }

    /**
     * The theme is applied after render, so styling covers whatever render put into the view.
     */
    private fun onBindLastPage(holder: LastPageViewHolder, position: Int) {
        val readerPage = getItem(position)
        readerPage?.also { (holder.itemView as ComicBaseFinishPageView).render(it) }
        ThemeManager.getInstance().applyTheme(holder.itemView)
    }

    private fun onBindFlyleafPage(holder: RecyclerView.ViewHolder) {
        (holder.itemView as ComicFlyleafPageView).refreshData()
    }

    /**
     * The recommend list is re-read from mComicSources on every bind, which is why
     * notifyItemChanged alone picks up new recommendations.
     */
    private fun onBindRecommendPage(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.also { readerPage ->
            readerPage.data = mComicSources.interestBookList
            (holder.itemView as ComicBaseFinishPageView).render(readerPage)
        }
    }

    /**
     * Same as the recommend page: top reviews are re-read at bind time, so notifyTopReviewChanged
     * only needs a re-bind.
     */
    private fun onBindTopReview(holder: RecyclerView.ViewHolder, position: Int) {
        getItem(position)?.also { readerPage ->
            readerPage.data = mComicSources.topReviews
            (holder.itemView as ComicBaseFinishPageView).render(readerPage)
        }
    }

    /**
     * Types not listed here (for example 2) fall through to the base adapter, which also handles
     * its own loading items.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> this.onBindViewHolder(holder as ChapterCoverHolder, position)
            1 -> this.onBindViewHolder(holder as ComicImageHolder, position)
            3 -> this.onBindViewHolder(holder as ComicReviewHolder, position)
            4 -> this.onBindViewHolder(holder as ChapterErrorHolder, position)
            5 -> this.onBindViewHolder(holder as ChapterSoldoutHolder, position)
            6 -> onBindLastPage(holder as LastPageViewHolder, position)
            7 -> this.onBindFlyleafPage(holder)
            8 -> this.onBindRecommendPage(holder, position)
            9 -> this.onBindTopReview(holder, position)
            else ->
                super.onBindViewHolder(holder, position)
        }
    }

    /**
     * With no data, or only a single type 4 error page, the chapter info is reloaded from scratch.
     * Otherwise the reader jumps back to the cursor's current chapter and page.
     */
    override fun onClickReload() {
        if (dataCount == 0 || dataCount == 1 && firstPage.type == 4) {
            this.mReaderActionHandler?.reloadChapterInfo()
        } else {
            this.mReaderActionHandler?.moveToChapterWithOffset(
                this.mReaderCursor.currentChapterUid, this.mReaderCursor.currentChapterPage)
        }
    }

    /**
     * Before layout the parent height is 0, so full screen size is used. Otherwise the height is
     * at least half the screen: with a 2000 px screen, a 800 px parent gives 1000 and a 1800 px
     * parent gives 1800. The width always follows the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when {
            parent.height <= 0 -> {
                suggestedViewHeight = sScreenHeight
                suggestedViewWidth = sScreenWidth
            }
            else -> {
                suggestedViewHeight = if (parent.height > sScreenHeight / 2) {
                    parent.height
                } else {
                    sScreenHeight / 2
                }
                suggestedViewWidth = parent.width
            }
        }

        return when (viewType) {
            0 -> {
                val view = ComicPayItemView(mContext, mReaderActionHandler)
                ChapterCoverHolder(view)
            }
            1 -> {
                val comicImageView = ComicImageItemView(mContext).apply {
                    // Reload re-binds the same page with the current suggested width and the
                    // shared image fetcher.
                    onReload = { view, readerPage ->
                        view.update(readerPage, this@ComicPageAdapter.suggestedViewWidth, this@ComicPageAdapter.imageFetcher)
                    }
                }
                ComicImageHolder(comicImageView)
            }
            3 -> {
                val view = ComicReviewView(mContext).apply {
                    // Adds the book only when the delegate says the prompt is needed. It then
                    // records the clicked chapter so later review binds can see it, and logs the
                    // click.
                    onAddShelfClick = { chapterUid ->
                        mActionListener?.also { actionListener ->
                            actionListener.pageViewActionDelegate?.also {
                                if (it.isNeedShowAddShelf()) {
                                    mActionListener?.pageViewActionDelegate?.addBookInMyShelf(false, true)
                                    chapterUidWhereClickedAddShelf = chapterUid
                                    OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Click_Chapter_AddToBookshelf)
                                }
                            }
                        }
                    }
                }
                ComicReviewHolder(view).apply {
                    // setActionListener must have been called before the first type 3 view is
                    // created, or this !! throws.
                    setActionListener(mActionListener!!)
                }
            }
            4 -> {
                // The error view is as tall as the suggested height, so it fills the reader area.
                val emptyView = ThemeEmptyView(mContext).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, suggestedViewHeight)
                }
                ChapterErrorHolder(emptyView, mReaderActionHandler)
            }
            5 -> {
                ChapterSoldoutHolder(ComicPayItemView(mContext, mReaderActionHandler))
            }
            6 -> {
                val markFinishPageView = ComicMarkFinishPageView(mContext).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, suggestedViewHeight)
                    // A similar comic book opens directly in the comic reader; any other book
                    // opens its detail page. Either way the click is logged.
                    this.onSimilarBookClick = { data, _ ->
                        if (BookHelper.isComicBook(data)) {
                            BookEntrance.gotoComicReadFragment(mContext as BaseFragmentActivity, data.bookId, OssSourceFrom.Reader)
                        } else {
                            mReaderActionHandler?.goToBookDetailFragment(data, false)
                        }
                        OsslogCollect.logLastPageReader(mBookId, "BookReading", data.bookId)
                    }
                    this.onBannerClick = {
                        mReaderActionHandler?.handleScheme(it.schemeUrl ?: "")
                    }
                    setListener(object : ComicBaseFinishPageView.Listener {
                        override fun getPageViewActionDelegate(): ComicReaderActionDelegate? {
                            return mReaderActionHandler
                        }
                    })
                }
                LastPageViewHolder(markFinishPageView)
            }
            7 -> {
                // The flyleaf's actions are all forwarded to the reader action handler; the
                // recommend-list action is also logged.
                val flyleafPageView = ComicFlyleafPageView(mContext).apply {
                    setListener(object : ComicFlyleafPageView.Listener {
                        override fun gotoFriendReading() {
                            mReaderActionHandler?.gotoFriendReading()
                        }

                        override fun gotoReadingToday() {
                            mReaderActionHandler?.gotoReadingToday(mBookId)
                        }

                        override fun gotoSearchAuthor() {
                            mReaderActionHandler?.gotoSearchAuthor()
                        }

                        override fun showRecommendPopList() {
                            OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Flyleaf_Comment_Click)
                            mReaderActionHandler?.showRecommendPopList(true)
                        }
                    })
                    this.readerActionHandler = mReaderActionHandler
                    this.imageFetcher = this@ComicPageAdapter.imageFetcher
                }
                ComicBaseViewHolder(flyleafPageView)
            }
            8 -> {
                val recommendView = ComicRecommendView(mContext).apply {
                    // Same routing as the last page's similar-book click: comics open in the
                    // reader, other books open the detail page, then the click is logged.
                    clickBookListener = {
                        if (BookHelper.isComicBook(it)) {
                            BookEntrance.gotoComicReadFragment(mContext as BaseFragmentActivity, it.bookId, OssSourceFrom.Reader)
                        } else {
                            mReaderActionHandler?.goToBookDetailFragment(it, false)
                        }
                        OsslogCollect.logLastPageReader(mBookId, "BookReading", it.bookId)
                    }
                    clickMoreListener = {
                        mReaderActionHandler?.gotoInterestBookFragment()
                    }
                    setListener(object : ComicBaseFinishPageView.Listener {
                        override fun getPageViewActionDelegate(): ComicReaderActionDelegate? {
                            return mReaderActionHandler
                        }
                    })
                }
                LastPageViewHolder(recommendView)
            }
            9 -> {
                val ratingPageView = ComicRatingPageView(mContext).apply {
                    setListener(object : ComicBaseFinishPageView.Listener {
                        override fun getPageViewActionDelegate(): ComicReaderActionDelegate? {
                            return mReaderActionHandler
                        }
                    })
                }
                LastPageViewHolder(ratingPageView)
            }
            else ->
                super.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Moves the shared cursor to the chapter of the first visible page, skipping a loading item.
     * The !! requires that position to resolve to a page.
     */
    override fun onFirstVisibleItemChanged() {
        val firstVisibleItemPosition = this.firstVisibleItemPosition
        if (allData.isEmpty()) {
            return
        }
        WRLog.log(3, TAG, "First visible item position $firstVisibleItemPosition")
        // skip the loading item shown before the first page
        val position = if (isLoadBeforeView(firstVisibleItemPosition)) firstVisibleItemPosition + 1 else firstVisibleItemPosition
        mReaderCursor.moveToChapter(getItem(position)!!.chapterUid)
    }

    /**
     * A page is reported only when its adapter position differs from the last reported one and 200
     * ms have passed. An attach dropped by the throttle is not retried. The page count is the
     * number of loaded pages with the same chapterUid. Chapter changes use a separate 700 ms
     * throttle.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ComicBaseViewHolder) {
            holder.mReaderPage?.also { page ->
                if (oldPageAdapterIndex != holder.getAdapterPosition()
                        && System.currentTimeMillis() - mLastPageChanged > 200) {
                    mLastPageChanged = System.currentTimeMillis()
                    mOnPageChangedListener?.onPageAttachToWindow(page)
                    mOnPageChangedListener?.onPageSelectedCompleted(holder.getAdapterPosition(), page.chapterUid, page.chapterPage,
                            allData.count { it.chapterUid == page.chapterUid }, 0)
                    oldPageAdapterIndex = holder.getAdapterPosition()
                }

                if (oldChapterUid != page.chapterUid
                        && System.currentTimeMillis() - mLastChapterChanged > 700) {
                    mLastChapterChanged = System.currentTimeMillis()
                    mOnPageChangedListener?.onChapterAttachToWindow(page)
                    oldChapterUid = page.chapterUid
                }
            }

            // Types 6, 8 and 9 are all created as LastPageViewHolder, so reaching any trailing
            // page reports turnToLastPage.
            if (holder is LastPageViewHolder) {
                mOnPageChangedListener?.turnToLastPage()
            }
        }
    }

    /**
     * Logs every time a pay view leaves the window, including repeated scrolls past the same page.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == 0) {
            OsslogCollect.logReport(OsslogDefine.Comic.ComicReader_Show_NeedToPay)
        }
    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    /**
     * Changes the caller's list in place. For chapter index 1, the flyleaf is prepended, the
     * target position is shifted by one and loading before stops. Example: position 3 becomes 4,
     * while position 0 with count 0 stays 0 so the flyleaf shows first. For the book's last
     * chapter, the finish pages are appended and loading after stops.
     */
    override fun setNewData(datas: MutableList<ReaderPage>, position: Int, count: Int) {
        var newPos = position

        if (!datas.isEmpty()) {
            if (datas.first().chapter.chapterIdx == 1) {
                datas.add(0, createFlyleafPage())
                newPos += 1
                this.canLoadBefore = false
                if (position == 0 && count <= 0) {
                    newPos -= 1
                }
            }
            if (datas.last().chapter.chapterIdx == mReaderCursor.book.lastChapterIdx) {
                datas.addAll(createFinishPagesAfterPage(datas.last()).toList())
                this.canLoadAfter = false
            }
        }
        super.setNewData(datas, newPos, count)
    }

    fun setOnPageChangedListener(onPageChangedListener: OnPageChangedListener) {
        mOnPageChangedListener = onPageChangedListener
    }

    fun setReaderActionHandler(readerActionHandler: ComicReaderActionDelegate) {
        mReaderActionHandler = readerActionHandler
    }

    /**
     * Lets subclasses set data without the flyleaf and finish pages being added.
     */
    protected fun superSetNewData(datas: MutableList<ReaderPage>, position: Int, count: Int) {
        super.setNewData(datas, position, count)
    }

    // 读取第一个可见Item, 跳过加载中的Item
    private fun findFirstVisiblePage(): ReaderPage? =
            layoutManager?.findFirstVisibleItemPosition()?.let {
                // A position past the data, such as a trailing loading item, yields null instead
                // of a page.
                val position = if (isLoadBeforeView(it)) it + 1 else it
                if (dataCount > getDataIndex(position)) {
                    getItem(position)
                } else {
                    null
                }
            }

    /**
     * Null when there is no data. The layout manager must already exist, or the !! throws first.
     */
    val readingPosition: ReadPosition?
        get() {
            val position = layoutManager?.findFirstVisibleItemPosition()!!
            if (dataCount == 0) {
                return null
            }

            // pos 对应的item 可能为loading view, 需要加一
            var postion = if (isLoadBeforeView(position)) {
                position + 1
            } else {
                position
            }
            var page = getItem(postion) ?: return null

            // 判断下一个位置是否是可阅读的实体内容
            if (!page.isComicBody) {
                // When a non-body page such as the flyleaf is first but a body page follows, the
                // position is reported against that body page.
                val nextReaderPage = getItem(postion + 1)
                if (nextReaderPage != null && nextReaderPage.isComicBody) {
                    postion += 1
                    page = nextReaderPage
                }
            }

            //当前item偏移量
            val itemView = getViewByPosition(postion)
            // The offset is how far the item's top has scrolled above the list: a top of -150 px
            // gives 150. A view that is not found counts as 0.
            val offset = -(itemView?.top ?: 0)

            //整本书阅读比例
            val rvPercent = mRecyclerView?.run {
                // 如果用户看到最后三个Item 判定为100%
                val lastCompletelyVisibleItemPosition =
                        (layoutManager as? LinearLayoutManager)?.findLastCompletelyVisibleItemPosition()
                // Example: with 50 items, a last fully visible position of 47 or more reports 100.
                if (lastCompletelyVisibleItemPosition != null && lastCompletelyVisibleItemPosition >= itemCount - 3) {
                    100
                } else {
                    // Percent is scroll offset over the scrollable range: range 10000 and height
                    // 2000 give 8000, so offset 2000 gives 25. A range of 0 or less reports 0.
                    val rvRange = computeVerticalScrollRange() - height
                    if (rvRange > 0) {
                        (computeVerticalScrollOffset() * 100F / rvRange).toInt()
                    } else {
                        0
                    }
                }
            } ?: 0

            WRLog.log(4, ComicPageAdapter.TAG, "read pos=$page offset=$offset")
            return ReadPosition(
                    page.chapterUid, page.chapterIdx, page.chapterPage,
                    offset, page.pageIdx, rvPercent)
        }

    companion object {
        /**
         * Screen size is cached once per process and shared by all adapters. updateSize refreshes
         * it, but only view holders created afterwards use the new values.
         */
        private var sScreenHeight: Int = DrawUtils.getRealHeight()
        private var sScreenWidth: Int = DrawUtils.getRealWidth()

        fun updateSize() {
            sScreenWidth = DrawUtils.getRealWidth()
            sScreenHeight = DrawUtils.getRealHeight()
            WRLog.log(3, TAG, "update size: $sScreenWidth,$sScreenHeight")
        }

        private val TAG: String = ComicPageAdapter::class.java.simpleName
    }
}
