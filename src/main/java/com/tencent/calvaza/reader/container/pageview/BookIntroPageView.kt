/*
 * Builds the book-introduction reader page: a header, the book's tags and introduction, an
 * upward-slide tip, a join-to-shelf label and a bottom-right page number. The views are built once
 * in init. Assigning actionHandler renders the book, binds the shelf and paint-style watchers and
 * positions the header and page number, and recycle unbinds those watchers. Shelf callbacks run
 * only for this book's id and hop to the UI thread before re-rendering. Clicks pass through a
 * ReaderGestureDetector, which lets interceptClick handle them first and otherwise hit-tests the
 * introduction's "more" button.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.themeview.NotchInsetConsumedVirtualPageView
import com.tencent.calvaza.reader.container.view.BackButtonContainer
import com.tencent.calvaza.reader.container.view.ReaderBottomTipView
import com.tencent.calvaza.reader.container.view.ReaderGestureDetector
import com.tencent.calvaza.reader.domain.Page
import com.tencent.calvaza.reader.font.FontTypeManager
import com.tencent.calvaza.reader.layout.PaintManager
import com.tencent.calvaza.shelfservice.watcher.AddShelfWatcher
import com.tencent.calvaza.storage.setting.PagePaddingManager
import com.tencent.calvaza.ui.base.UnderlineTextView
import kotlin.math.roundToInt
import moai.core.watcher.Watchers
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.modifyFrameLayoutParams
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.setBottomMargin
import org.jetbrains.anko.textView

open class BookIntroPageView(context: Context): NotchInsetConsumedVirtualPageView(context), PageViewInf, JoinToShelfInf {

    /**
     * Created on the first "more" click and reused after that; each click refreshes it with the
     * current book before showing it.
     */
    private var bookIntroPopup: BookIntroPopup? = null
    override var showJoinToShelf: Boolean = false
    /**
     * Built in the constructor and added into contentView in init, so it is laid out between the
     * slide tip and the page bottom.
     */
    final override val joinToShelfTv: UnderlineTextView = getJoinToShelfView(context)
    override var canShowJoinToShelf: Boolean = true

    protected val introductionView: BookTagAndIntroductionView
    private lateinit var headerTv: TextView
    private lateinit var readerSlideTipView: ReaderBottomTipView
    protected val contentView: LinearLayout
    val pageNumberTv: TextView
    private val addShelfWatcher: AddShelfWatcher
    private val paintStyleWatcher: FontTypeManager.PaintStyleWatcher

    override var page: Page = Page()


    init {
        introductionView = BookTagAndIntroductionView(context).apply {
            introductionTextView.setListener(object : QMUIQQFaceView.QQFaceViewListener {
                override fun onMoreTextClick() {
                    // If there is no handler or no book, a "more" click does nothing, not even the
                    // report.
                    actionHandler?.book?.run {
                        KVLog.CoverPage.Reader_Cover_Click_SummaryAll.report()
                        if(bookIntroPopup == null) {
                            bookIntroPopup = BookIntroPopup(context)
                        }
                        bookIntroPopup?.refresh(this)?.show(this@BookIntroPageView)
                    }
                }
                override fun onCalculateLinesChange(lines: Int) {

                }
            })
        }
        // These margins are computed once here. refreshPagePadding recomputes only the left and
        // right ones when the paint style changes, and bottomMargin is shared by the join label
        // and the page number.
        val pagePaddingSizeDelta = PagePaddingManager.pagePaddingSizeDelta
        val leftMargin = PageView.getContentLeftMargin(this@BookIntroPageView) + pagePaddingSizeDelta
        val rightMargin = PageView.getContentRightMargin(this@BookIntroPageView) + pagePaddingSizeDelta
        val bottomMargin = PageView.getPageNumBottomMargin(context, this@BookIntroPageView).toInt()
        contentView = linearLayout {
            orientation = LinearLayout.VERTICAL
            headerTv = textView {
                typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Medium_FDK_motify_strip.otf")
                text = "简介"
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(12f)
                }
            }
            introductionView.setPadding(0, 0, 0, dip(14))
            // A height of 0 with weight 1 lets the introduction take whatever vertical space the
            // header, tip and join label leave.
            addView(introductionView, LinearLayout.LayoutParams(matchParent, 0).apply {
                weight = 1f
            })
            // The tip starts INVISIBLE and is shown only by the post in modifyViewBottomMargin,
            // after a handler is set or the shelf changes.
            readerSlideTipView = ReaderBottomTipView(context).apply {
                id = QMUIViewHelper.generateViewId()
                tips = "上滑显示工具栏"
                drawableId = com.tencent.calvaza.eink.R.drawable.icon_up_arrow
                radius = 0
                borderWidth = 0
                alpha = 0.6f
                mSlideTipsView.typeface = Typeface.DEFAULT_BOLD
                backgroundColor = Color.TRANSPARENT
                setPadding(paddingLeft, paddingTop, paddingRight, 0)
                onClick {
                    actionHandler?.readerLayout?.showTopBarAndFootBar()
                }
                visibility = View.INVISIBLE
            }
            addView(readerSlideTipView, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                this.bottomMargin = dip(24)
            })
            joinToShelfTv.setPadding(dip(5), 0, dip(5), 0)
            addView(joinToShelfTv, LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
                // Uses the same bottom margin as pageNumberTv, so the label and the page number
                // sit at the same distance from the bottom.
                this.bottomMargin = bottomMargin
            })
        }.apply {
            setLayoutParams(FrameLayout.LayoutParams(matchParent, matchParent).apply {
                this.leftMargin = leftMargin
                this.rightMargin = rightMargin
            })
        }

        val pageNumRightMargin = PageView.getContentRightMargin(this@BookIntroPageView) + PagePaddingManager.pagePaddingSizeDelta
        pageNumberTv = textView {
            // Copies the shared footer paint, so the number is drawn with the same size and style
            // as other pages' footers.
            paint.set(PaintManager.footerPaint)
        }.apply {
            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                this.rightMargin = pageNumRightMargin
                this.bottomMargin = bottomMargin
                this.gravity = Gravity.RIGHT or Gravity.BOTTOM
            }
        }

        val gestureDetect = ReaderGestureDetector(context, "BookIntroPageView")
        gestureDetect.setReaderGesture(object : ReaderGestureDetector.ReaderGesture() {
            // Converts the event from this view's coordinates into introductionView's local space
            // by adding the scroll and subtracting both nested left/top offsets. For example,
            // x=100, scrollX=0, contentView.left=40 and introductionView.left=0 give x=60.
            private fun isTouchMore(ev: MotionEvent): Boolean {
                val x = ev.x + getScrollX() - contentView.getLeft() - introductionView.getLeft()
                val y = ev.y + getScrollY() - contentView.getTop() - introductionView.getTop()
                return introductionView.isTouchMoreButton(x.toInt(), y.toInt())
            }
            override fun onClick(ev: MotionEvent): Boolean {
                // Short-circuits: if interceptClick consumes the tap, the "more" hit test is
                // skipped.
                return interceptClick(this@BookIntroPageView, ev) || isTouchMore(ev)
            }
        })
        touchHandler.setCandidates(gestureDetect)

        addShelfWatcher = object : AddShelfWatcher {

            // Callbacks may arrive off the main thread, so view updates are posted with
            // runOnUiThread. Ids for other books are ignored.
            override fun onAddedShelf(bookIds: List<String>, lectureBookIds: List<String>) {
                actionHandler?.let {
                    if (bookIds.contains(it.bookId)) {
                        // 本书加入 shelf
                        context.runOnUiThread {
                            renderShelfInfo(context, it)
                            modifyViewBottomMargin()
                        }
                    }
                }
            }

            override fun onRemoveShelf(bookIds: List<String>, lectureBookIds: List<String>) {
                actionHandler?.let {
                    if (bookIds.contains(it.bookId)) {
                        // 本书删除 shelf
                        context.runOnUiThread {
                            renderShelfInfo(context, it)
                            modifyViewBottomMargin()
                        }
                    }
                }
            }
        }

        paintStyleWatcher = object : FontTypeManager.PaintStyleWatcher {
            // Margins are recomputed before the introduction text is resized, so the text is
            // measured against the new width.
            override fun onStyleChange(force: Boolean) {
                refreshPagePadding()
                introductionView.refreshContentTextSize()
            }

            override fun onFontTrialExpire(fontName: String?) {}
        }
    }

    /**
     * Top inset is left at 0, while left, right and bottom safe insets become padding.
     */
    override fun notifyInsetMaybeChanged(): Boolean {
        setPadding(
                QMUINotchHelper.getSafeInsetLeft(this),
                0,
                QMUINotchHelper.getSafeInsetRight(this),
                QMUINotchHelper.getSafeInsetBottom(this))
        return true
    }

    /**
     * Posted so it runs after pending layout. The margin is written only when it differs, which
     * avoids a needless relayout. Note that this replaces the 24dp margin set in init with the
     * page-number margin.
     */
    internal fun modifyViewBottomMargin() {
        post {
            val bottomMargin = PageView.getPageNumBottomMargin(context, this@BookIntroPageView).toInt()
            if (((readerSlideTipView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) != bottomMargin) {
                readerSlideTipView.setBottomMargin(bottomMargin)
            }
            readerSlideTipView.visibility = View.VISIBLE
        }
    }

    private fun refreshPagePadding() {
        val pagePaddingSizeDelta = PagePaddingManager.pagePaddingSizeDelta
        val leftMargin = PageView.getContentLeftMargin(this@BookIntroPageView) + pagePaddingSizeDelta
        val rightMargin = PageView.getContentRightMargin(this@BookIntroPageView) + pagePaddingSizeDelta
        contentView.modifyFrameLayoutParams {
            this.leftMargin = leftMargin
            this.rightMargin = rightMargin
        }
    }

    /**
     * In multi-page mode the header starts at the content edge. Otherwise it is pushed right by
     * the back button's size plus 2dp.
     */
    private fun renderPageNumber(handler: PageViewActionDelegate) {
        val totalCount = handler.cursor.totalEstimateCount
        if (handler.cursor.viewContainer().showMultiPage) {
            (headerTv.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                leftMargin = 0
            }
        } else {
            (headerTv.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
                leftMargin = BackButtonContainer.getBackBottomSize(context).roundToInt() + dip(2)
            }
        }
        (headerTv.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // Centers the header text on the running-header line: the header margin minus half of
            // (this text's line height + header paint size + descent). For example, margin 40,
            // line height 16, size 12 and descent 3 give 40 − 31/2 = 24.5, which rounds to 25.
            it.topMargin = (PageView.getHeaderMargin(this) - (headerTv.paint.fontMetrics.bottom - headerTv.paint.fontMetrics.top + (PaintManager.headerPaint.textSize + PaintManager.headerPaint.fontMetrics.descent)) / 2).roundToInt()
        }
        // The current page is always shown as 2; the total is the cursor's estimate.
        pageNumberTv.text = "2 / $totalCount"
    }

    /**
     * Setting null only stores it: nothing is re-rendered and the watchers stay bound.
     * modifyViewBottomMargin runs both before and after rendering, each time as a separate post.
     */
    override var actionHandler: PageViewActionDelegate? = null
        set(actionHandler) {
            field = actionHandler
            actionHandler?.let { handler ->
                modifyViewBottomMargin()
                introductionView.renderIntroduction(handler.book)
                // 监听加书、还书
                Watchers.bind(addShelfWatcher)
                Watchers.bind(paintStyleWatcher)
                renderPageNumber(handler)
                renderShelfInfo(context, handler)
                modifyViewBottomMargin()
            }
        }

    override val curActionHandler: PageViewActionDelegate?
        get() = actionHandler

    /**
     * Unbinds only when a handler is set, matching the setter, which binds only for non-null
     * handlers.
     */
    override fun recycle() {
        if (actionHandler != null) {
            Watchers.unbind(addShelfWatcher)
            Watchers.unbind(paintStyleWatcher)
        }
    }

    /**
     * Always hides the join label whatever the handler, including when shelf watcher callbacks
     * call it.
     */
    override fun renderShelfInfo(context: Context, handler: PageViewActionDelegate?) {
        joinToShelfTv?.visibility = View.GONE
    }

    companion object {
        /**
         * Converts 34dp to pixels using the context's display density.
         */
        fun getBottomTipMargin(context: Context): Int {
            return context.dip(34)
        }
    }

    /**
     * Returns -1 for every instance.
     */
    override fun getBottomSafeMargin() = -1
}
