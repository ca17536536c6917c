/*
 * Shows a PDF's bookmarks as a sticky-section list below a header bar, inside a
 * RelativeLayout-based catalog view. The init block builds the header, places the fold layout
 * below it and sets up the recycler view, its layout manager and a scroll listener. The adapter is
 * attached only later, through the main-thread runnable stored in mDelayInitRunnable. While the
 * list scrolls, the listener reports whether to show the divider and which action the header's
 * scroll button would take. A click on that button runs scrollToBottomOrTopOrCurrent. An adapter
 * data observer keeps the empty view and the fold layout's visibility in step with the item count.
 */
package com.tencent.calvaza.pdf.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.recyclerView.QMUIRVDraggableScrollBar
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.section.QMUISection
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter
import com.tencent.calvaza.pdf.BasePdfCatalog
import com.tencent.calvaza.pdf.PdfActionDelegate
import com.tencent.calvaza.pdf.PdfBookMark
import com.tencent.calvaza.pdf.PdfChapterIndexAdapter
import com.tencent.calvaza.pdf.fragment.PdfInfo
import com.tencent.calvaza.reader.container.catalog.BaseBookChapterHeaderView
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalog
import com.tencent.calvaza.reader.container.catalog.chapter.ChapterCatalogHeaderBar
import com.tencent.calvaza.ui.ContinuousBottomFoldLayout
import com.tencent.calvaza.ui.bottombar.BottomBar
import com.tencent.calvaza.ui.recyclerview.NoBlinkItemAnimator
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@SuppressLint("ViewConstructor")
@Suppress("MemberVisibilityCanBePrivate")
class PdfChapterCatalog(context: Context) : BasePdfCatalog(context) {

    @SuppressLint("ViewConstructor")
    private val foldLayout = ContinuousBottomFoldLayout(context)

    /**
     * Lazy, so the header bar is created on first use, whether that comes from the mActionHandler
     * setter or from initHeaderBar during init.
     */
    private val mHeaderBar: ChapterCatalogHeaderBar by lazy { ChapterCatalogHeaderBar(context) }

    /**
     * Assigned once inside the init block (at the apply on the recycler's layout manager), so
     * clickScrollType and the scroll helpers only work after init has finished.
     */
    private val layoutManager: LinearLayoutManager

    var mActionHandler: PdfActionDelegate? = null
        set(value) {
            field = value
            // The title falls back to an empty string when the delegate, its book or the title is
            // null.
            mHeaderBar.renderPdf(value?.book?.title ?: "")
        }

    private val mChapterIndexAdapter = PdfChapterIndexAdapter(context)

    private var mTopAnchorId: Int = 0

    private var mBottomBar: BottomBar? = null

    /**
     * Chooses the header button's action from the highlighted position and the last visible row.
     * With 50 items and the highlight at 30 while row 12 is the last visible, the result is
     * Current. With the highlight at 5, the result is Bottom. Once row 49 is visible, the result
     * is Top. An empty adapter gives None.
     */
    private fun clickScrollType(): ClickScrollType {
        if (mChapterIndexAdapter.itemCount == 0) {
            return ClickScrollType.None
        }
        val currentHighlightPos = mChapterIndexAdapter.currentHighLightPos()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        return when {
            currentHighlightPos > lastVisibleItemPosition -> {
                ClickScrollType.Current
            }

            // The first clause always holds here, because the Current case failed; the real test
            // is that the last item is not yet on screen.
            currentHighlightPos <= lastVisibleItemPosition && lastVisibleItemPosition != mChapterIndexAdapter.itemCount - 1 -> {
                ClickScrollType.Bottom
            }

            else -> {
                ClickScrollType.Top
            }
        }
    }

    private fun initHeaderBar() {
        val mainParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        mHeaderBar.layoutParams = mainParams
        // A generated id lets the fold layout be placed BELOW the header in init.
        mHeaderBar.id = QMUIViewHelper.generateViewId()
        mHeaderBar.setListener(object : BaseBookChapterHeaderView.Listener {
            // The toBottom flag is ignored; the direction is chosen again from the current scroll
            // state.
            override fun scrollToBottomOrTop(toBottom: Boolean) {
                scrollToBottomOrTopOrCurrent()
            }
        })
        // Starts with the other catalog's None value, so the button shows no direction before the
        // first scroll.
        mHeaderBar.renderScrollButton(ChapterCatalog.ClickScrollType.None)
    }

    var onChapterClickListener: OnChapterClickListener? = null

    interface OnChapterClickListener {
        /**
         * PDF 章节目录点击事件回调
         *
         * @param index   章节信息
         * @param isBookFirstChapter 是否第一节
         */
        fun onChapterClickListener(index: PdfBookMark, isBookFirstChapter: Boolean)

        /**
         * 由目录 adapter 的 dismiss 动作触发
         */
        fun onDismissChapterCatalog()
    }

    enum class ClickScrollType {
        None,
        Top,
        Bottom,
        Current
    }

    interface Listener {
        fun scrollShowDivider(needInset: Boolean)

        fun onClickScrollTypeChanged(type: ClickScrollType)
    }

    var listener: Listener? = null

    /**
     * Returns true for touches outside the recycler's on-screen rectangle. Inside it, returns true
     * only when the list cannot scroll further up, so a drag gesture does not take over ordinary
     * list scrolling.
     */
    fun canDrag(x: Int, y: Int): Boolean {
        val recyclerView = foldLayout.recyclerView
        return if (QMUIViewHelper.calcViewScreenLocation(recyclerView).contains(x, y)) {
            !recyclerView.canScrollVertically(-1)
        } else {
            true
        }
    }

    init {
        foldLayout.run {
            toggleEmptyView(true, true)
            initHeaderBar()
            // The header is added first so that the BELOW rule added next can find its id among
            // this view's children.
            this@PdfChapterCatalog.addView(mHeaderBar)
            initListViewLayoutParams().apply {
                addRule(RelativeLayout.BELOW, mHeaderBar.id)
                this@PdfChapterCatalog.addView(foldLayout, this)
            }

            recyclerView.run {
                itemAnimator = NoBlinkItemAnimator()
                clipToPadding = false

                layoutManager = object : LinearLayoutManager(context) {
                    // Every row takes the full width and wraps its content height.
                    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                        return RecyclerView.LayoutParams(matchParent, wrapContent)
                    }
                }.apply {
                    // Keeps the manager in the outer field, which the scroll logic in this class
                    // reads.
                    this@PdfChapterCatalog.layoutManager = this
                }

                addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    // Threshold in pixels for the first row's upward offset, for example 32 px at
                    // density 2.
                    private val titleBeginAnimateTop: Int = context.dip(16)

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        val top: Int
                        val firstPos = this@PdfChapterCatalog.layoutManager.findFirstVisibleItemPosition()
                        val needInset = if (firstPos == 0) {
                            // The negated top of the first child is how far row 0 has scrolled up.
                            // A child top of -40 gives 40, which is more than 32 at density 2, so
                            // needInset is true.
                            top = -(this@PdfChapterCatalog.layoutManager.getChildAt(0)?.top ?: 0)
                            top > titleBeginAnimateTop
                        } else {
                            // With no items the first position is -1, so needInset stays false.
                            firstPos > 0
                        }

                        listener?.scrollShowDivider(!needInset)

                        // Recomputed on every scroll event, so listeners always get the action
                        // that matches the current viewport.
                        val type = clickScrollType()
                        listener?.onClickScrollTypeChanged(type)
                    }
                })
            }
            // A scroll bar with zero margins and no fade, attached to the fold layout.
            val mDraggableBar = QMUIRVDraggableScrollBar(0, 0, 0)
            mDraggableBar.setEnableScrollBarFadeInOut(false)
            mDraggableBar.attachToStickSectionLayout(this)
        }

        initAdapter()
        toggleEmptyView(true, true)
        // Nested scrolling is turned off so the recycler does not pass its scroll to parent views.
        foldLayout.recyclerView.isNestedScrollingEnabled = false

        mDelayInitRunnable = Runnable {
            // Observing on the main thread defers the adapter attachment to a later main-thread
            // pass. isInited is set only after setAdapter and runDelay, and a failure is only
            // logged.
            Observable.just(null).observeOn(AndroidSchedulers.mainThread()).subscribe({
                foldLayout.setAdapter(mChapterIndexAdapter)
                runDelay()
                isInited = true
            }, {
                WRLog.log(Log.ERROR, TAG, " init error", it)
            })
        }
    }


    override fun smoothScrollTop() {
        // At the top already, this jumps to the highlighted bookmark instead.
        if (layoutManager.findFirstVisibleItemPosition() > 0) {
            doSmoothScrollTop()
        } else {
            setSelection(true)
        }
    }

    override fun doSetPdfInfo(pdfInfo: PdfInfo) {
        mChapterIndexAdapter.setPdfInfo(pdfInfo)
        // The full change notification reaches the data observer's onChanged, which updates the
        // empty view.
        mChapterIndexAdapter.notifyDataSetChanged()
    }

    /**
     * If the target is more than FAST_JUMP_DISTANCE rows away, the list first jumps instantly to
     * 20 rows before the end, then animates the rest in a posted block that runs after the jump.
     * With 200 items and row 10 as the last visible, it jumps to 179 and animates to 199.
     */
    override fun doSmoothScrollBottom() {
        val position = mChapterIndexAdapter.itemCount - 1
        val block = {
            foldLayout.recyclerView.smoothScrollToPosition(position)
        }
        if (layoutManager.findLastVisibleItemPosition() < position - FAST_JUMP_DISTANCE) {
            foldLayout.recyclerView.scrollToPosition(position - FAST_JUMP_DISTANCE)
            post(block)
        } else {
            block()
        }
    }

    override fun doSmoothScrollTop() {
        val block = {
            foldLayout.recyclerView.smoothScrollToPosition(0)
        }
        // Mirror of the bottom case: a first visible row of 50 jumps to 20, then animates to 0.
        if (layoutManager.findFirstVisibleItemPosition() > FAST_JUMP_DISTANCE) {
            foldLayout.recyclerView.scrollToPosition(FAST_JUMP_DISTANCE)
            post(block)
        } else {
            block()
        }
    }

    fun initAdapter() {

        mChapterIndexAdapter.setCallback(object : QMUIStickySectionAdapter.Callback<PdfBookMark, PdfBookMark> {

            override fun loadMore(section: QMUISection<PdfBookMark, PdfBookMark>?, loadMoreBefore: Boolean) {

            }

            override fun onItemLongClick(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int): Boolean {
                return false
            }

            override fun onItemClick(holder: QMUIStickySectionAdapter.ViewHolder?, position: Int) {
                // Positions without a section are ignored.
                val section: QMUISection<PdfBookMark, PdfBookMark> = mChapterIndexAdapter.getSection(position) ?: return
                val itemIndex = mChapterIndexAdapter.getItemIndex(position)

                // Negative indexes other than -2 are ignored. The second argument is true only for
                // adapter position 0.
                if (itemIndex == -2) {
                    // header
                    onChapterClickListener?.onChapterClickListener(section.header, position == 0)
                } else if (itemIndex >= 0) {
                    // item
                    onChapterClickListener?.onChapterClickListener(section.getItemAt(itemIndex), position == 0)
                }
            }
        })

        // Forwards the adapter's dismiss action to the chapter click listener.
        mChapterIndexAdapter.onDismissAction = {
            onChapterClickListener?.onDismissChapterCatalog()
        }

        // Each insert, change, removal or full reset recomputes emptiness from the item count,
        // with loading always false; moves do not change the count and are not handled.
        mChapterIndexAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                toggleEmptyView(mChapterIndexAdapter.itemCount == 0, false)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                toggleEmptyView(mChapterIndexAdapter.itemCount == 0, false)
            }

            override fun onChanged() {
                toggleEmptyView(mChapterIndexAdapter.itemCount == 0, false)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                toggleEmptyView(mChapterIndexAdapter.itemCount == 0, false)
            }
        })

    }

    override fun initEmptyView() {
        super.initEmptyView()
        // Shows a fixed message with no action.
        mCatalogEmptyView?.show("目录数据为空", null)
    }

    override fun initListViewLayoutParams(): RelativeLayout.LayoutParams {
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // -1 is RelativeLayout.TRUE, so the list fills the parent and is aligned to its bottom.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1)
        return params
    }

    override fun notifyDataSetChanged() {
        mChapterIndexAdapter.refreshDataSetChanged()
    }

    fun scrollToBottomOrTop(toBottom: Boolean) {
        // Does nothing on an empty list, so the scroll helpers never target position -1.
        if (mChapterIndexAdapter.itemCount == 0) {
            return
        }

        if (toBottom) {
            doSmoothScrollBottom()
        } else {
            doSmoothScrollTop()
        }
    }

    /**
     * Returns the chosen type so the caller can update the button; None scrolls nowhere.
     */
    fun scrollToBottomOrTopOrCurrent(): ClickScrollType {
        val type = clickScrollType()
        when (type) {
            ClickScrollType.Top -> doSmoothScrollTop()
            ClickScrollType.Bottom -> doSmoothScrollBottom()
            ClickScrollType.Current -> {
                setSelection(true)
            }
            ClickScrollType.None -> {

            }
        }
        return type
    }

    fun setBottomBar(bottomBar: BottomBar) {
        mBottomBar = bottomBar
        // Attaches the bottom bar's paging button to this catalog's recycler view.
        bottomBar?.addPagingButtonToScrollView(foldLayout.recyclerView)
    }

    fun setListViewTopAnchor(anchorId: Int) {
        mTopAnchorId = anchorId
        // Before the fold layout has layout params, only the id is stored. Otherwise the BELOW
        // rule is added, and reassigning the params makes the new rule apply.
        if (foldLayout.layoutParams != null) {
            val params = foldLayout.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.BELOW, anchorId)
            foldLayout.layoutParams = params
        }
    }

    override fun setSelection(useAnimation: Boolean) {
        // The adapter uses the fold layout to scroll to its highlighted entry.
        mChapterIndexAdapter.setSelection(foldLayout, useAnimation)
    }

    override fun toggleEmptyView(isEmpty: Boolean, isLoading: Boolean) {
        super.toggleEmptyView(isEmpty, isLoading)
        // Hiding the fold layout when empty leaves space for the empty view set up by the base
        // call.
        foldLayout.visibility = if (isEmpty) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    companion object {
        private const val TAG: String = "PdfChapterCatalog"

        /**
         * Number of rows the scroll helpers animate through after an instant jump.
         */
        private const val FAST_JUMP_DISTANCE = 20
    }
}
