/*
 * Progress panel for a PDF reader. A slider holds the zero-based page index, and previous and next
 * buttons are dimmed at the first and last page. A long press on the slider thumb shows a ruler
 * that then takes over the touch stream. Page changes made by the user go out through
 * ActionListener. mProgressAdapter must be set before clicks, slider callbacks or refreshProgress
 * run, because those paths dereference it with !!.
 */
package com.tencent.calvaza.pdf.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.qmuiteam.qmui.util.QMUIDrawableHelper
import com.qmuiteam.qmui.util.QMUINotchHelper
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.pdf.PdfProgressAdapter
import com.tencent.calvaza.reader.container.settingtable.BaseSettingTable
import com.tencent.calvaza.reader.container.settingtable.ContainDragOrScrollView
import com.tencent.calvaza.reader.container.view.ReaderProgressToastTextView
import com.tencent.calvaza.ui.RulerView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import org.jetbrains.anko.dip

class PdfProgressTable : BaseSettingTable,
        ContainDragOrScrollView, QMUISlider.Callback {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * mutate() gives this view its own drawable state, so tinting or alpha changes do not reach
     * other users of the same resource.
     */
    private val mReadingTimeArrowIcon: Drawable? by lazy {
        QMUIDrawableHelper.getVectorDrawable(context, com.tencent.calvaza.qr.R.drawable.icon_cell_arrow)?.mutate()
    }

    private val mClickListener = OnClickListener { v ->
        val id = v.id
        // A negative current page means the adapter has no page yet, so clicks are ignored, as
        // refreshProgress does.
        if (mProgressAdapter!!.getCurrentPage() < 0) return@OnClickListener

        val isNext = id == R.id.reader_next_chapter
        val isPrevious = id == R.id.reader_previous_chapter
        val listener = mActionListener
        if (listener != null) {
            if (isNext) {
                listener.onClickNext()
            } else if (isPrevious) {
                listener.onClickPrevious()
            }
        }
    }

    private var mPageToast: ReaderProgressToastTextView? = null
    private val mPreviousChapterButton by bindView<ImageButton>(R.id.reader_previous_chapter)
    private val mNextChapterButton by bindView<ImageButton>(R.id.reader_next_chapter)

    /**
     * Its tick count is pageCount - 1, so each progress value is a zero-based page index.
     */
    private val mPageRangeBar by bindView<WRHighSeekBar>(com.tencent.calvaza.qr.R.id.reader_page_rangebar)

    /**
     * Delayed task that shows the ruler. It is posted on touch down on the thumb and removed when
     * moving starts or the touch ends.
     */
    private var mLongClickAction: Runnable? = null
    var mProgressAdapter: PdfProgressAdapter? = null
    var mActionListener: ActionListener? = null
    private var mRulerView: RulerView? = null

    /**
     * 设置table信息刷新回调接口
     *
     * @param actionListener {@link ActionListener}
     */
    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    /**
     * Every thumbIndex passed here is a zero-based page index.
     */
    interface ActionListener {
        fun onClickNext()
        fun onClickPrevious()
        fun onStopIndexChangeTouch(thumbIndex: Int)
        fun onRulerScrollEnd(thumbIndex: Int)
    }

    private fun changePageNumber(chapterIndex: Int) {
        // isEnd is true only on the last page, which dims the next button.
        processPreviousAndNextButton(chapterIndex, chapterIndex == mProgressAdapter!!.getPageCount() - 1)
    }

    fun notifyDataSetChanged() {
        refreshProgress()
    }

    /**
     * Pads left and right by the notch safe insets. It always reports true.
     */
    fun notifyInsetMaybeChanged(): Boolean {
        setPadding(QMUINotchHelper.getSafeInsetLeft(this), 0, QMUINotchHelper.getSafeInsetRight(this), 0)
        requestLayout()
        return true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyInsetMaybeChanged()
        ViewCompat.requestApplyInsets(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Deferred to a later message-loop pass instead of run at once as in onAttachedToWindow.
        post { notifyInsetMaybeChanged() }
        ViewCompat.requestApplyInsets(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()
        onlyShowTopDivider(0, 0, context.dip(1), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))

        this.mPageRangeBar.drawTick = false
        this.mPageRangeBar.setCallback(this)

        this.mPreviousChapterButton.setOnClickListener(mClickListener)
        this.mNextChapterButton.setOnClickListener(mClickListener)
        setBackgroundColor(0xffffffff.toInt())

        // While the ruler is visible, slider touches go to the ruler instead. The ruler's tag
        // marks a drag already handed over, and it is cleared on up or cancel.
        mPageRangeBar.setOnTouchListener { _, event ->
            val onTouchRuler = mRulerView

            if (onTouchRuler?.visibility == VISIBLE) {
                return@setOnTouchListener when (event.action) {
                    MotionEvent.ACTION_DOWN,
                    MotionEvent.ACTION_MOVE -> {
                        // The first event after the ruler appears is rewritten to ACTION_DOWN so
                        // the ruler starts a fresh drag from that point. For example, a MOVE that
                        // arrives just after the long press shows the ruler becomes the ruler's
                        // DOWN.
                        if (onTouchRuler.tag == null) {
                            event.action = MotionEvent.ACTION_DOWN
                            onTouchRuler.tag = "moving"
                        }
                        onTouchRuler.onTouchEvent(event)
                    }

                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        onTouchRuler.tag = null
                        onTouchRuler.onTouchEvent(event)
                        onTouchRuler.visibility = GONE
                        true
                    }

                    else -> false
                }
            }

            // With no visible ruler, returning false lets the slider handle the touch itself.
            false
        }
    }

    override fun setAlpha(alpha: Float) {
        super.setAlpha(alpha)
    }

    override fun setBackgroundColor(color: Int) {
        super.setBackgroundColor(color)
    }

    fun onMoveToPage(targetEstimatePage: Int) {
        // Clamps to the range 0 to tickCount. With 10 pages, tickCount is 9, so a target of 12
        // becomes 9 and -3 becomes 0.
        val index = Math.max(0, Math.min(mPageRangeBar.getTickCount(), targetEstimatePage))

        mPageRangeBar.setCurrentProgress(index)
    }

    override fun onStartMoving(slider: QMUISlider, progress: Int, tickCount: Int) {
        // Dragging cancels the pending long press, so moving the thumb does not open the ruler.
        if (null != this.mLongClickAction) {
            slider.removeCallbacks(this.mLongClickAction)
            this.mLongClickAction = null
        }
    }

    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }

    override fun onStopMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {

    }

    override fun onTouchDown(slider: QMUISlider, progress: Int, tickCount: Int, hitThumb: Boolean) {
        // Only a touch on the thumb itself schedules the ruler, 500 ms later, unless moving or
        // lifting cancels it first.
        if (hitThumb) {
            this.mLongClickAction = Runnable {
                val ruler = mRulerView
                // Long press on the thumb shows the ruler
                if (ruler != null && ruler.visibility == GONE && mProgressAdapter!!.getPageCount() > 0) {
                    ruler.
                            setRange(1, 100,
                                    mProgressAdapter?.getPageCount()!!, 4)
                    // The ruler counts from 1 while the slider counts from 0, so progress 0 shows
                    // as 1.
                    ruler.setCurrNum(mPageRangeBar.getCurrentProgress() + 1)
                    ruler.visibility = View.VISIBLE
                    ruler.bringToFront()
                }
            }

            slider.postDelayed(mLongClickAction, 500L)
        }
    }

    override fun onTouchUp(slider: QMUISlider, progress: Int, tickCount: Int) {
        // Removes a long press that has not fired yet, so the ruler cannot appear after the finger
        // lifts.
        if (null != this.mLongClickAction) {
            slider.removeCallbacks(this.mLongClickAction)
            this.mLongClickAction = null
        }

        // Hide the ruler once the touch ends
        if (mRulerView!!.visibility == VISIBLE) mRulerView!!.visibility = GONE
        // Reports the final zero-based index once per touch that reaches the slider.
        this.mActionListener?.onStopIndexChangeTouch(progress)
    }

    override fun getDragOrScrollView(): View {
        return this
    }

    private fun processPreviousAndNextButton(currentPosition: Int, isEnd: Boolean) {
        // Each button is half transparent at its end of the range. With 5 pages, position 0 dims
        // previous and position 4 dims next.
        this.mPreviousChapterButton.alpha = (if (currentPosition == 0) 0.5 else 1).toFloat()
        this.mNextChapterButton.alpha = (if (currentPosition == this.mProgressAdapter!!.getPageCount() - 1 || isEnd) 0.5 else 1).toFloat()
    }

    /**
     * Syncs the slider and buttons with the adapter. It does nothing while the current page is
     * negative.
     */
    fun refreshProgress() {
        val currPage = mProgressAdapter!!.getCurrentPage()
        if (currPage < 0) {
            return
        }

        mPageRangeBar.setTickCount(mProgressAdapter!!.getPageCount() - 1)
        // A current page equal to pageCount is pulled back to the last index. For example,
        // pageCount 10 and currPage 10 give progress 9.
        mPageRangeBar.setCurrentProgress(if (mProgressAdapter!!.getPageCount() == currPage) currPage - 1 else currPage)

        changePageNumber(if (mProgressAdapter!!.getPageCount() == currPage) currPage - 1 else currPage)
    }

    override fun onProgressChange(slider: QMUISlider, progress: Int, tickCount: Int, fromUser: Boolean) {
        // Both branches do the same thing, so programmatic moves and user drags alike update the
        // button states.
        if (fromUser) {
            changePageNumber(progress)
        } else {
            changePageNumber(progress)
        }
    }

    /**
     * The ruler's scroll end sets the slider and tells the listener.
     */
    fun setRulerView(rulerView: RulerView) {
        mRulerView = rulerView

        rulerView.setOnRulerScrollListener(object : RulerView.onRulerScrollListener {
            override fun onScroll() {
            }

            override fun onScrollEnd(currentNum: Int) {
                // Converts the ruler's one-based number back to a zero-based index. Ruler 1
                // becomes progress 0.
                mPageRangeBar.setCurrentProgress(currentNum - 1)
                mActionListener?.onRulerScrollEnd(currentNum - 1)
            }
        })
    }

    companion object {

        private val TAG = "PdfProgressTable"
    }
}
