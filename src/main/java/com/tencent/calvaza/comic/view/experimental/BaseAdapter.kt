/*
 * Adapts a list of ReaderPage entries for a RecyclerView. Data rows sit between a load-before row
 * at position 0 and a load-after row just after the data; when the list is empty, one full-screen
 * status view takes their place. A scroll listener added on attach calls loadBefore or loadAfter
 * near either end. Subclasses fetch the pages and then report back through acceptLoadMoreData,
 * loadMoreEnd or loadMoreFailed, which clear the loading flags and redraw the load-more rows.
 * Between reset and the next setNewData, isReset blocks scroll loading and updateData, so reset
 * must be followed by setNewData.
 */
package com.tencent.calvaza.comic.view.experimental

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.CallSuper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.comic.view.ComicLoadMoreItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.reader.container.pageview.ThemeEmptyView
import com.tencent.calvaza.ui.emptyView.EmptyView

/**
 * @param datas 数据列表
 */
abstract class BaseAdapter(protected var mContext: Context,
                           protected val mBookId: String,
                           datas: MutableList<ReaderPage>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Whether each direction may still load; loadMoreEnd clears them and only reset sets them
     * back, since setNewData leaves them unchanged.
     */
    protected var canLoadAfter = true
    protected var canLoadBefore = true

    /** 加载前方失败 */
    private var isLoadBeforeFailed = false
    /** 加载后方失败 */
    private var isLoadAfterFailed = false
    /** 正在加载前方 */
    private var isLoadingBefore = false
    /** 正在加载后方 */
    private var isLoadingAfter = false

    /** 重置后到设置新数据前为true，期间不触发滑动加载和数据更新 */
    private var isReset = false

    /**
     * Captured in onAttachedToRecyclerView; several methods use it with !!, so they need the
     * adapter attached first.
     */
    protected var layoutManager: LinearLayoutManager? = null
        private set
    /**
     * Replaced by reference in setNewData, so the adapter then shares and mutates the caller's
     * list.
     */
    protected var mDatas: MutableList<ReaderPage> = datas ?: mutableListOf()

    /** 第一个可见位置 */
    protected var firstVisibleItemPosition = 0
        /**
         * An adapter position, not a data index, so with one load-before row, data index 0 is
         * stored as 1.
         */
        private set
    protected var mRecyclerView: RecyclerView? = null

    /**
     * 是否需要显示LoadMoreItem的判断
     * @param isAfter 是否是向后滑动加载
     */
    private fun canShowLoadMoreItem(isAfter: Boolean): Boolean {
        // A load-more row shows content while its direction can still load, is loading or has
        // failed; once loadMoreEnd clears all three, the row is hidden.
        return mDatas.isNotEmpty() && if (isAfter)
            (canLoadAfter || (isLoadingAfter || isLoadAfterFailed))
        else
            (canLoadBefore || (isLoadingBefore || isLoadBeforeFailed))
    }

    /**
     * Callers must ensure data exists. With loadBeforeItemCount 1 and 5 pages, the load-after row
     * is position 6.
     */
    private fun isLoadAfterView(position: Int): Boolean {
        if (dataCount == 0) throw IllegalStateException()
        return position == (loadBeforeItemCount + dataCount)
    }

    /**
     * The list must be non-empty, since last() throws on an empty list.
     */
    private fun removeFinishPageIfDuplicated(list: List<ReaderPage>) {
        val select = list.last()
        if (select.isFinishPage && dataCount > 0) {
            val last = lastPage
            last.isFinishPage
        }
    }

    /**
     * Swaps the single page at index for the whole list. The first row is reported as changed and
     * the remaining size-1 rows as inserted after it.
     */
    private fun replaceDataAt(index: Int, list: List<ReaderPage>) {
        if (index >= 0) {
            removeFinishPageIfDuplicated(list)
            mDatas.removeAt(index)
            mDatas.addAll(index, list)
            val startPosition = getDataPosition(index)
            notifyItemChanged(startPosition)
            notifyItemRangeInserted(startPosition + 1, list.size - 1)
        }
    }

    /**
     * Skipped while reset is pending, while that direction is already loading, or after
     * loadMoreEnd; a failed state does not block a retry.
     */
    private fun scrollLoadMore(chapterUid: Int, isAfter: Boolean) {
        if (isReset) return

        if (isAfter && !(isLoadingAfter) && canLoadAfter) {
            loadAfter(chapterUid)
        } else if (!(isAfter) && !(isLoadingBefore) && canLoadBefore) {
            loadBefore(chapterUid)
        }
    }

    private fun startLoadMore(view: RecyclerView) {
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Set from each onScrolled; dy >= 0 means content moves toward the end.
            var scrolledUp = true
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                this@BaseAdapter.onScrollStateChanged(newState)
                // Loading checks run only once scrolling settles, not on every frame.
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    if (mDatas.isEmpty()) return
                    val firstVisiblePosition = layoutManager!!.findFirstVisibleItemPosition()
                    // Position 0 always fires the callback, even when unchanged.
                    if (firstVisiblePosition != firstVisibleItemPosition
                            || firstVisiblePosition == 0) {
                        firstVisibleItemPosition = firstVisiblePosition
                        onFirstVisibleItemChanged()
                    }

                    // While auto loading is on, onScrolled drives after-loading instead.
                    if (isAutoLoadMore) return

                    if (scrolledUp) { // 向下滑动
                        val lastVisiblePosition = layoutManager!!.findLastVisibleItemPosition()
                        // Loads when the last visible row is within the offset of the end. With
                        // itemCount 30, last visible 21 gives 31 > 30, so the next chapter after
                        // the last page's chapterUid is loaded.
                        if (lastVisiblePosition + LOAD_MORE_POSITION_OFFSET > itemCount) {
                            scrollLoadMore(mDatas[mDatas.size - 1].chapterUid, true)
                        }
                    } else { // 向上滑动
                        val firstCompletelyVisiblePosition = firstVisiblePosition - LOAD_MORE_POSITION_OFFSET
                        // Loads before when the first visible position is under 10, using the
                        // first page's chapterUid.
                        if (firstCompletelyVisiblePosition < 0) {
                            scrollLoadMore(mDatas.get(0).chapterUid, false)
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolledUp = dy >= 0
                // Keeps loading after while the final row is visible. The first scroll that leaves
                // it disables auto loading until reset.
                if (isAutoLoadMore && layoutManager!!.findLastVisibleItemPosition() + 1 == itemCount) {
                    if (mDatas.isEmpty()) return
                    scrollLoadMore(mDatas.get(mDatas.size - 1).chapterUid, true)
                } else if (isAutoLoadMore) {
                    isAutoLoadMore = false
                }
            }
        })
    }

    /**
     * The callback for a finished load. Each branch clears its loading flag and redraws its
     * load-more row before inserting the pages.
     */
    fun acceptLoadMoreData(datas: List<ReaderPage>, isAfter: Boolean) {
        if (isAfter) {
            isLoadingAfter = false
            notifyItemChanged(loadMoreItemPos(true))

            if (datas.isNotEmpty()) {
                // Finish pages at the end are skipped so new pages go before them. With 10 pages
                // and endIte 6, if pages 9 and 8 are finish pages and 7 is not, insertion is at 8.
                // If pages 9 through 6 are all finish pages, the data is dropped.
                var iterate = mDatas.size - 1
                val endIte = Math.max(-1, mDatas.size - 4)
                if (iterate >= endIte) {
                    // 跳过末尾的完结页，把数据加在它们前面
                    while (iterate != -1 && mDatas[iterate].isFinishPage) {
                        if (iterate == endIte) return
                        iterate--
                    }
                    addDataAt(iterate + 1, datas)
                }
            }
        } else {
            isLoadingBefore = false
            notifyItemChanged(loadMoreItemPos(false))
            // 直接使用 holder 来获得加载前方条目后第一个条目的位置，并让它获得焦点
            val view = mRecyclerView?.findViewHolderForAdapterPosition(loadBeforeItemCount)
            if (view != null) mRecyclerView?.requestChildFocus(view.itemView, null)
            // 向前滑动需要把数据加在前面用addDataAt(0, datas)
            addDataAt(0, datas)
        }
    }

    protected abstract fun getViewType(dataIndex: Int, page: ReaderPage): Int

    /**
     * A negative index appends at the end. Inserted rows are reported at adapter positions, offset
     * by the load-before row.
     */
    protected fun addDataAt(index: Int, pages: List<ReaderPage>) {
        removeFinishPageIfDuplicated(pages)
        if (index >= 0) {
            mDatas.addAll(index, pages)
            notifyItemRangeInserted(getDataPosition(index), pages.size)
        } else {
            val insertPos = mDatas.size
            mDatas.addAll(pages)
            notifyItemRangeInserted(getDataPosition(insertPos), pages.size)
        }
    }

    val allData: List<ReaderPage>
        get() = mDatas

    val dataCount: Int
        get() = mDatas.size

    /**
     * With one load-before row, position 0 maps to -1, which getItem turns into null through
     * getOrNull.
     */
    fun getDataIndex(position: Int): Int {
        return position - loadBeforeItemCount
    }

    fun getDataPosition(dataIndex: Int): Int {
        return dataIndex + loadBeforeItemCount
    }

    val firstPage: ReaderPage
        get() = mDatas.first()

    fun getItem(position: Int): ReaderPage? {
        return if (mDatas.isEmpty()) null else mDatas.getOrNull(getDataIndex(position))
    }

    override fun getItemCount(): Int {
        // An empty list still reports one row, the status view.
        return if (mDatas.isEmpty()) 1
        else mDatas.size + loadBeforeItemCount + loadAfterItemCount
    }

    override fun getItemViewType(position: Int): Int {
        // With no data, mStatus alone picks the single view; an unknown status throws.
        if (mDatas.isEmpty()) {
            when (mStatus) {
                STATUS_NORMAL -> return TYPE_NODATA_VIEW
                STATUS_LOADING -> return TYPE_LOADING_VIEW
                STATUS_RELOAD -> return TYPE_RELOAD_VIEW
                STATUS_SOLDOUT -> return TYPE_SOLDOUT_VIEW
                else -> throw IllegalStateException()
            }
        }

        // The load-after row is checked first. Only rows that are neither load row reach the
        // subclass's getViewType with a data index.
        if (isLoadAfterView(position)) {
            return TYPE_LOAD_AFTER
        }

        if (isLoadBeforeView(position)) {
            return TYPE_LOAD_BEFORE
        }

        val dataIndex = getDataIndex(position)
        return getViewType(dataIndex, mDatas[dataIndex])
    }

    val lastPage: ReaderPage
        get() = mDatas.last()

    protected fun getPage(index: Int): ReaderPage {
        return mDatas[index]
    }

    protected fun getViewByPosition(position: Int): View? {
        return if (layoutManager != null) layoutManager!!.findViewByPosition(position) else null
    }

    protected var loadAfterItemCount = 1

    protected var loadBeforeItemCount = 1

    /**
     * With loadBeforeItemCount 0, position 0 is a data row.
     */
    protected fun isLoadBeforeView(position: Int): Boolean {
        if (dataCount == 0) throw IllegalStateException()
        // 没有加载前方
        return loadBeforeItemCount > 0 && position == 0
    }

    /**
     * True only while the list is empty and the status view is the loading or reload view.
     */
    fun isLoading(): Boolean {
        val itemViewType = getItemViewType(0)
        return itemViewType == TYPE_RELOAD_VIEW || itemViewType == TYPE_LOADING_VIEW
    }

    /**
     * 加载指定chapteruid后面的内容。
     * @param chapterUid 当前最后章节的uid
     */
    @CallSuper
    protected open fun loadAfter(@Suppress("UNUSED_PARAMETER") chapterUid: Int) {
        // Subclasses must call super so the load-more row shows loading, then report the result
        // through acceptLoadMoreData, loadMoreEnd or loadMoreFailed.
        isLoadingAfter = true
        isLoadAfterFailed = false
    }

    /**
     * 加载指定chapteruid前面的内容。
     * @param chapterUid 当前第一个的章节uid
     */
    @CallSuper
    protected open fun loadBefore(@Suppress("UNUSED_PARAMETER") chapterUid: Int) {
        isLoadingBefore = true
        isLoadBeforeFailed = false
    }

    /**
     * 结束加载方向
     * @param isAfter 是否是向后滑动加载
     */
    open fun loadMoreEnd(isAfter: Boolean) {
        // Stops one direction for good until reset; its load-more row is then redrawn hidden.
        if (isAfter) {
            isLoadingAfter = false
            isLoadAfterFailed = false
            canLoadAfter = false
            notifyItemChanged(loadMoreItemPos(true))
        } else {
            isLoadingBefore = false
            isLoadBeforeFailed = false
            canLoadBefore = false
            notifyItemChanged(loadMoreItemPos(false))
        }
    }

    /**
     * 结束加载表示失败
     * @param isAfter 是否是向后滑动加载
     */
    fun loadMoreFailed(isAfter: Boolean) {
        // The load-more row shows an error, and its reload click calls loadBefore or loadAfter
        // again.
        if (isAfter) {
            isLoadingAfter = false
            isLoadAfterFailed = true
            notifyItemChanged(loadMoreItemPos(true))
        } else {
            isLoadingBefore = false
            isLoadBeforeFailed = true
            notifyItemChanged(loadMoreItemPos(false))
        }
    }

    /**
     * 获取加载更多条目的位置
     * @param isAfter 是否是向后滑动加载
     */
    protected fun loadMoreItemPos(isAfter: Boolean): Int {
        // The load-before row is always 0; the load-after row follows the data, so with 5 pages it
        // is 6.
        return if (isAfter) loadBeforeItemCount + dataCount else 0
    }

    /**
     * 数据全部被清空时调用
     */
    fun notifyDataSetInvalidated(status: Int) {
        Log.e(TAG, "notifyDataSetInvalidated: $status")
        if (!mDatas.isEmpty()) mDatas.clear()
        mStatus = status
        notifyDataSetChanged()
        // 通知加载状态变化
        loadingStateChangeListener?.invoke(mStatus == STATUS_LOADING || mStatus == STATUS_RELOAD)
    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, otherwise the cast throws.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
        layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Each attach adds a new scroll listener.
        startLoadMore(recyclerView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_LOAD_BEFORE, TYPE_LOAD_AFTER -> {
                val isAfter = getItemViewType(position) == TYPE_LOAD_AFTER
                val loadMoreView = holder.itemView as ComicLoadMoreItemView
                if (canShowLoadMoreItem(isAfter)) {
                    if (if (isAfter) isLoadAfterFailed else isLoadBeforeFailed) loadMoreView.showError()
                    else loadMoreView.showLoading()
                } else {
                    loadMoreView.hideChildren()
                }
            }

            TYPE_LOADING_VIEW -> (holder.itemView as ThemeEmptyView).show(true)

            TYPE_NODATA_VIEW -> (holder.itemView as ThemeEmptyView).show("暂无数据", null)

            TYPE_RELOAD_VIEW -> {
                val view: EmptyView = holder.itemView as ThemeEmptyView
                val errorMessage: String

                // The reload text depends on connectivity, and its retry button routes to
                // onClickReload.
                if (!NetworkUtil.isNetworkConnected()) {
                    errorMessage = mContext.resources.getString(R.string.network_err_tips)
                } else {
                    errorMessage = mContext.resources.getString(R.string.reader_load_chapter_fail)
                }
                view.show(false, errorMessage, null,
                        mContext.getString(R.string.tryagain)) {
                    onClickReload()
                }
            }
        }
    }

    /**
     * Both load-more rows retry with the chapterUid at their own end of the data. Unknown view
     * types get a plain empty View.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            TYPE_LOAD_BEFORE -> return ComicLoadMoreItemView(mContext).apply {
                this.onClickReload = {
                    if (!mDatas.isEmpty()) loadBefore(mDatas[0].chapterUid)
                }
            }.run { VH.create(this) }

            TYPE_LOAD_AFTER -> return ComicLoadMoreItemView(mContext).apply {
                this.onClickReload = {
                    if (!mDatas.isEmpty()) loadAfter(mDatas[mDatas.size - 1].chapterUid)
                }
            }.run { VH.create(this) }

            TYPE_LOADING_VIEW -> return ThemeEmptyView(mContext).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }.run { VH.create(this) }

            TYPE_NODATA_VIEW -> return ThemeEmptyView(mContext).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }.run { VH.create(this) }

            TYPE_RELOAD_VIEW -> return ThemeEmptyView(mContext).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }.run { VH.create(this) }

            // The sold-out layout is inflated and needs no binding.
            TYPE_SOLDOUT_VIEW -> return LayoutInflater.from(mContext)
                    .inflate(R.layout.comic_page_soldout, parent, false)
                    .run { VH.create(this) }

            else -> return View(mContext).run { VH(this) }
        }
    }

    protected open fun onClickReload() {
    }

    protected open fun onFirstVisibleItemChanged() {
    }

    protected open fun onScrollStateChanged(newState: Int) {
    }

    /**
     * Clears the data but keeps mStatus, so the single status view shows until setNewData. Loading
     * and automatic loading are re-enabled in both directions.
     */
    fun reset() {
        isLoadingAfter = false
        isLoadingBefore = false
        isLoadAfterFailed = false
        isLoadBeforeFailed = false
        isReset = true
        canLoadAfter = true
        canLoadBefore = true
        isAutoLoadMore = true
        mDatas.clear()
        notifyDataSetChanged()
    }

    /**
     * 当设置了新的数据时，定位到指定位置上
     * @param datas 新的数据list
     * @param position 需要定位的数据索引
     */
    open fun setNewData(datas: MutableList<ReaderPage>, position: Int, offset: Int) {
        if (isReset) isReset = false
        isLoadingAfter = false
        isLoadingBefore = false
        isLoadBeforeFailed = false
        isLoadAfterFailed = false
        mDatas = datas
        notifyDataSetChanged()
        // Scrolls to the data index plus the load-before rows. With position 3 and offset 40, row
        // 4 is placed with its top 40 pixels above the list top.
        firstVisibleItemPosition = getDataPosition(position)
        layoutManager?.scrollToPositionWithOffset(firstVisibleItemPosition, -offset)
        loadingStateChangeListener?.invoke(false)
    }

    private var isAutoLoadMore = true // 是否一直加载更多

    /**
     * Requires non-empty datas; the first page's chapterIdx finds the first matching page, which
     * is replaced by the whole list.
     */
    fun updateData(datas: List<ReaderPage>) {
        if (isReset) return //重置后不更新，将在设置新数据时重置数据

        var updateIndex = -1
        val dataCount = mDatas.size
        val topChapterIdx = datas.get(0).chapter.chapterIdx

        for (i in 0 until dataCount) {
            val page = mDatas.get(i)
            if (page.chapter.chapterIdx == topChapterIdx) {
                updateIndex = i
                break
            }
        }

        if (updateIndex == -1) return

        replaceDataAt(updateIndex, datas)

        // Keeps the viewport steady after the replacement. If the replaced page was the top row,
        // its top is restored. If it was above the top row, the top shifts by the rows added: with
        // datas size 4 and top position 8, it scrolls to 11 at the same top.
        val topVisiblePosition = layoutManager!!.findFirstVisibleItemPosition() // 真实位置（adapter里）
        val destPosition = updateIndex + loadBeforeItemCount
        val topVisibleView = layoutManager!!.findViewByPosition(topVisiblePosition)

        if (topVisibleView == null) return

        if (destPosition == topVisiblePosition) {
            layoutManager!!.scrollToPositionWithOffset(destPosition, topVisibleView.top)
        } else if (destPosition < topVisiblePosition) {
            // 只处理顶部条目正在显示的情况
            layoutManager!!.scrollToPositionWithOffset(topVisiblePosition + datas.size - 1, topVisibleView.top)
        }
    }

    /**
     * Updates only the first page of type 3 with this chapterUid; no match means no change.
     */
    fun updateReviewByChapterUid(chapterUid: Int, reviewPage: ReaderPage.ReviewPage) {
        Log.d(TAG, "updateReviewByChapterUid: " + chapterUid)
        var updateIndex = -1
        val dataCount = mDatas.size

        for (i in 0 until dataCount) {
            val page = mDatas.get(i)
            if (page.type == 3 && page.chapterUid == chapterUid) {
                page.reviewPage = reviewPage
                updateIndex = i
                break
            }
        }

        if (updateIndex == -1) return

        val dataPosition = getDataPosition(updateIndex)
        notifyItemChanged(dataPosition)
        var topVisiblePosition = layoutManager!!.findFirstVisibleItemPosition() // 真实位置（adapter里）
        // When the updated row is above the viewport, or is the top row partly scrolled off, the
        // next row is pinned at its current top so a height change doesn't move the visible
        // content.
        if (dataPosition < topVisiblePosition
                || (dataPosition == topVisiblePosition && layoutManager!!.findViewByPosition(topVisiblePosition)!!.top < 0)) {
            // 条目在顶部之前，或正好是顶部条目且已部分移出屏幕时，保持下一个条目的位置
            topVisiblePosition += 1
            val view = layoutManager!!.findViewByPosition(topVisiblePosition)!!
            layoutManager!!.scrollToPositionWithOffset(topVisiblePosition, view.top)
        }

    }

    /**
     * Called with true when the status becomes loading or reload, and false after setNewData.
     */
    var loadingStateChangeListener: ((Boolean) -> Unit)? = null

    /**
     * Starts as loading, so an adapter built with no data first shows the loading view.
     */
    private var mStatus: Int = STATUS_LOADING

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        companion object {
            fun create(view: View): RecyclerView.ViewHolder {
                return VH(view)
            }
        }
    }

    companion object {

        /**
         * The distance, in rows, from either end at which a scroll triggers loading.
         */
        private const val LOAD_MORE_POSITION_OFFSET = 10

        /**
         * Consecutive values keep the six built-in view types distinct from each other.
         */
        private const val TYPE_LOAD_BEFORE = 100001
        private const val TYPE_LOAD_AFTER = TYPE_LOAD_BEFORE + 1
        private const val TYPE_LOADING_VIEW = TYPE_LOAD_AFTER + 1
        private const val TYPE_NODATA_VIEW = TYPE_LOADING_VIEW + 1
        private const val TYPE_RELOAD_VIEW = TYPE_NODATA_VIEW + 1
        private const val TYPE_SOLDOUT_VIEW = TYPE_RELOAD_VIEW + 1
        private val TAG = BaseAdapter::class.java.simpleName

        /**
         * Values for notifyDataSetInvalidated, picking the status view shown while the list is
         * empty.
         */
        const val STATUS_NORMAL = 0
        const val STATUS_LOADING = 1
        const val STATUS_RELOAD = 2
        const val STATUS_SOLDOUT = 3
    }
}
