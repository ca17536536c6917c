/*
 * Shows a book's chapter list in a RecyclerView hosted by a ContinuousBottomFoldLayout, which sits
 * inside a coordinator layout with a draggable scroll bar. The views are attached only when
 * mDelayInitRunnable runs. Until isInited is set, notifyDataSetChanged and setSelection store
 * their work in mDelayToUI under a fixed key. Each scroll, page turn, refresh or selection ends by
 * reporting a ClickScrollType to the listeners. clickScrollType derives that type by comparing the
 * adapter's highlighted row with the last visible row.
 */
package com.tencent.calvaza.reader.container.catalog

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.cursor.WRBookCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.reader.storage.ChapterIndex
import com.tencent.calvaza.store.view.WRPagingLinearLayoutManager
import com.tencent.calvaza.ui.ContinuousBottomFoldLayout
import com.tencent.calvaza.ui.base.WRCoordinatorLayout
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import com.tencent.calvaza.util.WRLog

import org.jetbrains.anko.g_2

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ChapterCatalog(context: Context): BaseCatalog(context), g_2 {
    private val coordinatorLayout: WRCoordinatorLayout
    private val layoutManager: WRPagingLinearLayoutManager
    /**
     * Zero means no anchor. The id is read by initListViewLayoutParams and replaced by
     * setListViewTopAnchor.
     */
    private var mTopAnchorId = 0

    private val mChapterIndexAdapter: ChapterIndexAdapter
    private val foldLayout: ContinuousBottomFoldLayout

    var listener: Listener? = null
    var onChapterClickListener: OnChapterClickListener? = null

    interface Listener {
        fun scrollShowDivider(isScrollTop: Boolean)

        fun onClickScrollTypeChanged(clickScrollType: ClickScrollType)
    }

    interface OnChapterClickListener {
        fun onChapterClickListener(chapterIndex: ChapterIndex, isChapterCover: Boolean)

        fun onScrollEnd(clickScrollType: ClickScrollType) {}
    }

    /**
     * Names the jump the next tap would make, as chosen by clickScrollType. None means an empty
     * list or no laid-out rows. Current means the highlighted row is below the screen. Top means
     * the last row is visible. Bottom covers the remaining cases.
     */
    enum class ClickScrollType {
        None, Top, Bottom, Current
    }

    init {
        this.coordinatorLayout = object : WRCoordinatorLayout(context) {

            override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
                super.onLayout(changed, l, t, r, b)
                // The scroll bar can be dragged only when the content is more than twice the
                // view's height. For example, a height of 800 needs a scrollRange above 1600.
                val scrollDistance = b - t
                val isSlide = scrollRange > scrollDistance * 2
                setDraggableScrollBarEnabled(isSlide)
            }

            // Reports the type after a scroll-bar drag, because that drag may not produce an idle
            // state in the RecyclerView's scroll listener.
            override fun onDragEnd() {
                onChapterClickListener?.onScrollEnd(clickScrollType())
            }
        }
        foldLayout = ContinuousBottomFoldLayout(context).apply {
            recyclerView.setPadding(0, 0, 0, 0)
            recyclerView.setItemAnimator(NoBlinkItemAnimator())
            recyclerView.setClipToPadding(false)
        }
        this.coordinatorLayout.setEnableScrollBarFadeInOut(false)
        layoutManager = WRPagingLinearLayoutManager(context)
        foldLayout.recyclerView.setLayoutManager(layoutManager)
        foldLayout.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // The threshold is computed once, by h.b from the context and 16. Rows scrolled past
            // it hide the divider.
            val titleBeginAnimateTop = h.b(this@ChapterCatalog.context, 16)

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                var scrollToPosition = false
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                // Zero padding with clipToPadding off lets rows draw edge to edge. A first
                // position of -1 (no children) leaves the flag false, so the divider stays
                // visible.
                if (firstVisibleItemPosition == 0) {
                    val childAt = layoutManager.getChildAt(0)
                    // The negated top of row 0 is how far it has scrolled off-screen. A child top
                    // of -30 gives 30, which sets the flag only if it exceeds
                    // titleBeginAnimateTop.
                    val top = -(childAt?.top ?: 0)
                    if (top > this.titleBeginAnimateTop) {
                        scrollToPosition = true
                    }
                } else if (firstVisibleItemPosition > 0) {
                    scrollToPosition = true
                }
                // The divider shows only while the list is at, or near, its top.
                listener?.scrollShowDivider(!scrollToPosition)
                listener?.onClickScrollTypeChanged(clickScrollType())
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                // Reports once scrolling settles, so the listener receives the type for the final
                // position.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    onChapterClickListener?.onScrollEnd(clickScrollType())
                }
            }
        })
        mChapterIndexAdapter = ChapterIndexAdapter(context)
        initAdapter()
        // Shows the loading empty state until the adapter's data observer reports rows.
        toggleEmptyView(true, true, false)
        // Attaching the coordinator, fold layout and adapter is posted to the main thread. Tasks
        // queued by runDelay then run against the attached adapter. If this fails, the error is
        // logged and isInited stays false.
        mDelayInitRunnable = Runnable {
            Observable.just(Unit).observeOn(AndroidSchedulers.mainThread()).subscribe({
                val layoutParams = initListViewLayoutParams()
                addView(this.coordinatorLayout, layoutParams)
                this.coordinatorLayout.setBottomAreaView(foldLayout, null)
                foldLayout.setAdapter(this.mChapterIndexAdapter)

                runDelay()
                isInited = true
            }, {
                WRLog.log(Log.ERROR, loggerTag, " init error, " + it.message)
            })
        }
    }

    override fun initListViewLayoutParams(): RelativeLayout.LayoutParams {
        val layoutParams = super.initListViewLayoutParams()
        // Adds the BELOW rule only when setListViewTopAnchor has stored a non-zero id.
        if (mTopAnchorId != 0) {
            layoutParams.addRule(RelativeLayout.BELOW, mTopAnchorId)
        }
        return layoutParams
    }

    /**
     * Before init, the refresh is stored under one key. After init, it runs directly. In both
     * paths, onScrollEnd fires 100 ms after the refresh invokes its block, so the type reflects
     * the new layout.
     */
    override fun notifyDataSetChanged() {
        if (!isInited) {
            mDelayToUI["notifyDataSetChanged"] = Runnable {
                mChapterIndexAdapter.refreshDataSetChanged {
                    this@ChapterCatalog.postDelayed({
                        onChapterClickListener?.onScrollEnd(clickScrollType())
                    }, 100)
                }.subscribe()
            }
        } else {
            mChapterIndexAdapter.refreshDataSetChanged {
                this@ChapterCatalog.postDelayed({
                    onChapterClickListener?.onScrollEnd(clickScrollType())
                }, 100)
            }.subscribe()
        }
    }

    /**
     * Moves by one page through the paging layout manager. After 100 ms it reports the type for
     * the page now shown.
     */
    fun scrollPage(isNext: Boolean) {
        if (isNext) {
            layoutManager.scrollToNextPage()
            this@ChapterCatalog.postDelayed({
                onChapterClickListener?.onScrollEnd(clickScrollType())
            }, 100)
        } else {
            layoutManager.scrollToPreviousPage()
            this@ChapterCatalog.postDelayed({
                onChapterClickListener?.onScrollEnd(clickScrollType())
            }, 100)
        }
    }

    /**
     * Worked example for 100 rows. With the highlight at 50 and the last visible row at 30, the
     * type is Current. With the highlight at 10 and the last visible row at 30, it is Bottom. With
     * the last visible row at 99, it is Top, whatever the highlight.
     */
    private fun clickScrollType(): ChapterCatalog.ClickScrollType {
        var scrollType = ClickScrollType.None
        if (mChapterIndexAdapter.getItemCount() == 0) {
            return ClickScrollType.None
        }
        val position = mChapterIndexAdapter.currentHighLightPos()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        if (lastVisibleItemPosition < 0) return ClickScrollType.None
        if (position > lastVisibleItemPosition) {
            scrollType = ClickScrollType.Current
        } else if (position <= lastVisibleItemPosition) {
            if (lastVisibleItemPosition == mChapterIndexAdapter.getItemCount() - 1) {
                scrollType = ClickScrollType.Top
            } else {
                scrollType = ClickScrollType.Bottom
            }
        }
        return scrollType
    }

    /**
     * The type is computed before scrolling, and that pre-scroll type is the one returned.
     */
    fun scrollToBottomOrTopOrCurrent(): ClickScrollType {
        var scrollType = clickScrollType()
        when (scrollType) {
            ClickScrollType.Top -> doScrollTop()
            ClickScrollType.Bottom -> doScrollBottom()
            ClickScrollType.Current -> setSelection()
            ClickScrollType.None -> {}
        }
        return scrollType
    }

    fun scrollToBottomOrTop(isBottom: Boolean) {
        // Without this guard, doScrollBottom would target position -1 on an empty list.
        if (mChapterIndexAdapter.getItemCount() == 0) {
            return
        }
        if (isBottom) {
            doScrollBottom()
        } else {
            doScrollTop()
        }
    }

    /**
     * Long distances are covered in two steps. With 500 rows, lastIndex is 499. If the last
     * visible row is 100, which is below 479, the list first jumps to 479. The jump to 499, plus
     * the delayed report, is then posted to a later frame.
     */
    override fun doScrollBottom() {
        val lastIndex = mChapterIndexAdapter.itemCount - 1
        val task = {
            this@ChapterCatalog.postDelayed({
                onChapterClickListener?.onScrollEnd(clickScrollType())
            }, 100)
            this@ChapterCatalog.foldLayout.recyclerView.scrollToPosition(lastIndex)
        }
        val position = layoutManager.findLastVisibleItemPosition()
        if (position < lastIndex - FAST_JUMP_DISTANCE) {
            this@ChapterCatalog.foldLayout.recyclerView.scrollToPosition(lastIndex - FAST_JUMP_DISTANCE)
            this@ChapterCatalog.post(task)
        } else {
            task()
        }
    }

    /**
     * Mirrors doScrollBottom. If the first visible row is 300, the list jumps to 20, and the final
     * scroll to 0 is posted. Within 20 rows, it scrolls to 0 at once.
     */
    override fun doScrollTop() {
        val task = {
            this@ChapterCatalog.postDelayed({
                onChapterClickListener?.onScrollEnd(clickScrollType())
            }, 100)
            this@ChapterCatalog.foldLayout.recyclerView.scrollToPosition(0)
        }
        if (layoutManager.findFirstVisibleItemPosition() > FAST_JUMP_DISTANCE) {
            this@ChapterCatalog.foldLayout.recyclerView.scrollToPosition(FAST_JUMP_DISTANCE)
            this@ChapterCatalog.post(task)
        } else {
            task()
        }
    }

    /**
     * The id is stored for initListViewLayoutParams. If the fold layout already has params, the
     * rule is also applied to it now. The cast requires those params to be
     * RelativeLayout.LayoutParams.
     */
    fun setListViewTopAnchor(topAnchorId: Int) {
        mTopAnchorId = topAnchorId
        if (foldLayout.getLayoutParams() != null) {
            val layoutParams = foldLayout.getLayoutParams() as RelativeLayout.LayoutParams
            layoutParams.addRule(RelativeLayout.BELOW, topAnchorId)
            foldLayout.setLayoutParams(layoutParams)
        }
    }

    override fun doSetCursor(cursor: WRBookCursor) {
        // Any cursor that is not a WRReaderCursor makes this cast throw ClassCastException.
        mChapterIndexAdapter.setCursor(cursor as WRReaderCursor)
    }

    /**
     * Before init, the selection is stored under one key, so only the latest call runs. After
     * init, the adapter scrolls the fold layout to its selection, and the type is reported 100 ms
     * later.
     */
    override fun setSelection() {
        if (!isInited) {
            mDelayToUI["setSelection"] = Runnable {
                this@ChapterCatalog.mChapterIndexAdapter.setSelection(foldLayout)
                this@ChapterCatalog.postDelayed({
                    onChapterClickListener?.onScrollEnd(clickScrollType())
                }, 100)
            }
        } else {
            mChapterIndexAdapter.setSelection(foldLayout)
            this@ChapterCatalog.postDelayed({
                onChapterClickListener?.onScrollEnd(clickScrollType())
            }, 100)
        }
    }

    fun initAdapter() {
        // loadMore is a no-op, so all sections must already be in the adapter.
        mChapterIndexAdapter.setCallback(object : QMUIStickySectionAdapter.Callback<ChapterIndex, ChapterIndex> {
            override fun loadMore(section: QMUISection<ChapterIndex, ChapterIndex>, loadMoreBefore: Boolean) {}

            override fun onItemClick(holder: QMUIStickySectionAdapter.ViewHolder, position: Int) {
                // Positions without a section are ignored. Item indexes other than -2 that are
                // negative are also ignored. isChapterCover is true only for adapter position 0.
                val group = mChapterIndexAdapter.getSection(position)
                if (group != null) {
                    val itemIndex = mChapterIndexAdapter.getItemIndex(position)
                    // -2 marks the section header row
                    if (itemIndex == -2) {
                        onChapterClickListener?.onChapterClickListener(group.header, position == 0)
                    } else if (itemIndex >= 0) {
                        onChapterClickListener?.onChapterClickListener(group.getItemAt(itemIndex), position == 0)
                    }
                }
            }

            override fun onItemLongClick(holder: QMUIStickySectionAdapter.ViewHolder, position: Int): Boolean {
                return false
            }
        })
        // Every kind of change recomputes emptiness from the full item count, so the empty view
        // and the list stay in step.
        mChapterIndexAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                toggleEmptyView(mChapterIndexAdapter.itemCount == 0, false, false)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                toggleEmptyView(mChapterIndexAdapter.itemCount == 0, false, false)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                toggleEmptyView(mChapterIndexAdapter.itemCount == 0, false, false)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                toggleEmptyView(mChapterIndexAdapter.itemCount == 0, false, false)
            }
        })
    }

    fun getRecyclerView() = foldLayout.recyclerView

    override fun toggleEmptyView(isEmpty: Boolean, showLoading: Boolean, showAnimation: Boolean) {
        super.toggleEmptyView(isEmpty, showLoading, showAnimation)
        // Hides the list while it is empty, so only the empty view shows.
        foldLayout.setVisibility(if (isEmpty) GONE else View.VISIBLE)
    }

    override fun setConfig(catalogConfig: CatalogConfig) {
        super.setConfig(catalogConfig)
        // The flag is copied to the adapter on every config change.
        mChapterIndexAdapter.isForStoryDetail = catalogConfig.isForStoryDetail
    }

    override fun initEmptyView() {
        super.initEmptyView()
        // Sets the failure text on the empty view once it has been created.
        mCatalogEmptyView.show(resources.getString(R.string.reader_chapter_fail), null)
    }

    companion object {
        /**
         * The number of rows left for the final scroll when doScrollTop or doScrollBottom first
         * jumps close to the target.
         */
        private const val FAST_JUMP_DISTANCE = 20
    }
}
