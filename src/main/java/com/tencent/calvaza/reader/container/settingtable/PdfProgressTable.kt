/*
 * Drives the reading-progress panel under a PDF page: a page slider, previous/next chapter
 * buttons, a chapter label pair and a reading-time/progress line. A ProgressAdapter supplies page
 * counts, chapter data and reading statistics, and an ActionListener receives chapter jumps and
 * the final page chosen. Slider callbacks and a long-press-activated RulerView both end in
 * onPageChanged, which refreshes the labels and button states for a 0-based estimated page.
 * setAdapter must be called before refresh, show, click or slider handling, since those paths
 * dereference the adapter with !!.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.RulerView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp
import rx.android.schedulers.AndroidSchedulers

class PdfProgressTable : BaseSettingTable, ContainDragOrScrollView, QMUISlider.Callback {
    private val mPreviousChapterButton: ImageButton by bindView(R.id.reader_previous_chapter)
    private val mPageRangeBar: WRHighSeekBar by bindView(R.id.reader_page_rangebar)
    private val mNextChapterButton: ImageButton by bindView(R.id.reader_next_chapter)
    private val mChapterTv: TextView by bindView(R.id.reader_page_info_chapter)
    private val mChapterTitleTv: TextView by bindView(R.id.reader_page_info_title)
    private val mPageInfoLayout: LinearLayout by bindView(R.id.reader_page_info_layout)
    private val mProgressInfoLayout: LinearLayout by bindView(R.id.reader_progress_info_layout)
    private val mProgressCenter: View by bindView(R.id.reader_progress_center)
    private val mReaderProgressTimeTv: TextView by bindView(R.id.reader_progress_info_time)
    private val mReaderProgressProgressTv: TextView by bindView(R.id.reader_progress_info_progress)
    /**
     * Text size used for the emphasized numbers inside the read-time text built in changeProgress.
     */
    private val mProgressBigSize: Int = context.sp(FontSizeManager.toFontSize(16F))
    /**
     * Record-marker color used while the historical record lies before the current slider
     * position; recordTickColor2 is used otherwise.
     */
    private val recordTickColor1 = ContextCompat.getColor(context, R.color.white_12)
    private val recordTickColor2 = ContextCompat.getColor(context, R.color.black_4)

    interface ActionListener {
        fun onClickNext()
        fun onClickPrevious()
        fun onStopIndexChangeTouch(thumbIndex: Int)
        fun onRulerScrollEnd(thumbIndex: Int)
    }

    private var mProgressAdapter: ProgressAdapter? = null
    private var mActionListener: ActionListener? = null
    private var mRulerView: RulerView? = null
    /**
     * Pending long-press task posted by onTouchDown; kept so that moving or lifting the thumb can
     * cancel it before it shows the ruler.
     */
    private var mLongClickAction: Runnable? = null

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()
        onlyShowTopDivider(0, 0, context.dip(1), ContextCompat.getColor(context, R.color.divider))
        mPageRangeBar.drawTick = false
        mPageRangeBar.callback = this
        mPreviousChapterButton.setOnClickListener(mClickListener)
        mNextChapterButton.setOnClickListener(mClickListener)
        // While the ruler is shown, forward the slider's touch events to it
        mPageRangeBar.setOnTouchListener { _, ev ->
            if (mRulerView != null && mRulerView!!.visibility == View.VISIBLE) {
                when (ev.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        // A null tag marks the first event forwarded in this gesture; it is
                        // rewritten as ACTION_DOWN so the ruler starts a fresh gesture even when
                        // the slider has already seen a MOVE.
                        if (mRulerView!!.tag == null) {
                            ev.action = MotionEvent.ACTION_DOWN
                            mRulerView!!.tag = "moving"
                        }
                        return@setOnTouchListener mRulerView!!.onTouchEvent(ev)
                    }
                    // Lifting or cancelling ends the ruler gesture: the tag is cleared for the
                    // next one, the ruler gets the final event and is hidden, and the event is
                    // consumed so the slider does not handle it.
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                        mRulerView!!.tag = null
                        mRulerView!!.onTouchEvent(ev)
                        mRulerView!!.visibility = View.GONE
                        return@setOnTouchListener true
                    }
                }
            }
            // When no ruler is visible, the slider handles its own touches.
            return@setOnTouchListener false
        }
    }

    fun setRulerView(rulerView: RulerView) {
        mRulerView = rulerView
        // The ruler counts pages from 1 and the slider from 0, so each value is reduced by one:
        // ruler 5 becomes slider position 4.
        mRulerView!!.setOnRulerScrollListener(object : RulerView.onRulerScrollListener {
            override fun onScrollEnd(currentNum: Int) {
                mPageRangeBar.currentProgress = currentNum - 1
                // onPageChanged here is this table's own method, so the labels refresh only when a
                // listener is set.
                mActionListener?.apply {
                    onRulerScrollEnd(currentNum - 1)
                    onPageChanged(currentNum - 1)
                }
            }

            override fun onScroll() {

            }
        })
    }

    fun hideBottomPart() {
        mProgressCenter?.setVisibility(View.GONE)
        mProgressInfoLayout?.setVisibility(View.GONE)
        mPageInfoLayout?.setVisibility(View.GONE)
    }

    fun enablePageRangeBar() {
        mPageRangeBar.isEnabled = true
    }

    fun setAdapter(adapter: ProgressAdapter) {
        mProgressAdapter = adapter
    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    fun notifyDataSetChanged() {
        refreshProgress()
    }

    /**
     * A negative current page means no position is known yet, so nothing is updated. tickCount is
     * the page count minus one because positions run from 0: with 10 pages the bar spans 0..9, and
     * a current page of 10 is pulled back to 9.
     */
    private fun refreshProgress() {
        var est = mProgressAdapter!!.currentEstimatePage
        if (est >= 0) {
            mPageRangeBar.tickCount = mProgressAdapter!!.estimatePageCount - 1
            if (mProgressAdapter!!.estimatePageCount == est) {
                est--
            }
            if (mPageRangeBar.currentProgress != est) {
                mPageRangeBar.currentProgress = est
            } else {
                // When the bar already shows this position, no progress change is set, so the
                // labels are refreshed directly instead.
                onPageChanged(est)
            }
            val recordEst = mProgressAdapter!!.getHistoricalPage(false, est)
            // Any negative historical page is passed on as -1.
            mPageRangeBar.setRecordProgress(if (recordEst < 0) -1 else recordEst)
        }
    }

    override fun getDragOrScrollView(): View = this

    /**
     * Dragging cancels the pending long-press, so the ruler only appears when the thumb is held
     * still.
     */
    override fun onStartMoving(slider: QMUISlider, progress: Int, tickCount: Int) {
        if (mLongClickAction != null) {
            slider.removeCallbacks(mLongClickAction)
            mLongClickAction = null
        }
    }

    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) = Unit

    /**
     * Only a press on the thumb arms the ruler. After 500 ms it is shown, starting at the slider
     * position plus one, if it is hidden and the adapter reports at least one page.
     */
    override fun onTouchDown(slider: QMUISlider, progress: Int, tickCount: Int, hitThumb: Boolean) {
        if (hitThumb) {
            mLongClickAction = Runnable {
                if (mRulerView != null && mRulerView!!.visibility == View.GONE && mProgressAdapter!!.estimatePageCount > 0) {
                    mRulerView!!.setRange(1, 100, mProgressAdapter!!.estimatePageCount, 4)
                    mRulerView!!.setCurrNum(mPageRangeBar.currentProgress + 1)
                    mRulerView!!.visibility = View.VISIBLE
                    mRulerView!!.bringToFront()
                }
            }
            slider.postDelayed(mLongClickAction, 500)
        }
    }

    /**
     * Lifting always cancels a pending long-press and hides the ruler, then reports the final
     * position to the listener and refreshes the labels, the latter only when a listener is set.
     */
    override fun onTouchUp(slider: QMUISlider, progress: Int, tickCount: Int) {
        if (mLongClickAction != null) {
            slider.removeCallbacks(mLongClickAction)
            mLongClickAction = null
        }
        if (mRulerView!!.visibility == View.VISIBLE) {
            mRulerView!!.visibility = View.GONE
        }
        mActionListener?.apply {
            onStopIndexChangeTouch(progress)
            onPageChanged(progress)
        }
    }

    override fun onStopMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {
        onPageChanged(progress)
    }

    /**
     * Recolors the record marker as the thumb passes it. Labels refresh here only for programmatic
     * changes; user drags refresh them in onStopMoving and onTouchUp.
     */
    override fun onProgressChange(slider: QMUISlider, progress: Int, tickCount: Int, fromUser: Boolean) {
        val recordProgress = slider.recordProgress
        mPageRangeBar.setRecordProgressColor(if (recordProgress < progress) recordTickColor1 else recordTickColor2)
        if (!fromUser) {
            onPageChanged(progress)
        }
    }

    fun onShow() {
        if (mProgressAdapter!!.currentEstimatePage >= 0) {
            refreshProgress()
        }
    }

    /**
     * Clamps to the last tick: with tickCount 9, a target of 12 moves the bar to 9.
     */
    fun onMoveToPage(targetEstimatePage: Int) {
        mPageRangeBar.currentProgress =
                if (targetEstimatePage > mPageRangeBar.tickCount) mPageRangeBar.tickCount else targetEstimatePage
    }

    private fun onPageChanged(estimatePage: Int) {
        changeProgress(estimatePage)
        changeChapterName(estimatePage)
    }

    private fun changeProgress(estimatePage: Int) {
        // Reading statistics load on a background scheduler and the views are set on the main
        // thread; the error handler is empty, so a failed load leaves the previous text in place.
        mProgressAdapter!!.getReadingData(false)
                .subscribeOn(WRSchedulers.background())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ extra ->
                    val speed = if (extra.readingTime > 0) extra.readingTime else 1
                    val progress = BookHelper.getBookReadProgressForShow(mProgressAdapter?.book, extra.progress)
                    val data = DateUtil.toHourMinute(speed)
                    with(FontSizeManager) {
                        mReaderProgressTimeTv.fontAdaptive { setTextSize(FontSizeManager.toFontSize(12F)) }
                    }
                    // The first element of the split time is used as hours and the second as
                    // minutes; the hour form appears only when at least one full hour has been
                    // read.
                    if (data[0] > 0) {
                        mReaderProgressTimeTv.text = UIUtil.makeBigSizeSpannableString("已读 %1\$s 小时 %2\$s 分钟", mProgressBigSize, 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf"), data[0], data[1])
                    } else {
                        mReaderProgressTimeTv.text = UIUtil.makeBigSizeSpannableString("已读 %1\$s 分钟", mProgressBigSize, 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf"), data[1])
                    }

                    var progressStr = "进度 $progress%"
                    var speedMin = mProgressAdapter!!.readingSpeed
                    // The time-left estimate is added only with a positive reading speed and
                    // progress under 100. Example: 200 pages, current page 49 and speed 2 give 150
                    // pages left and 300 passed to toHourMinute.
                    if (speedMin > 0 && progress < 100) {
                        var pagesLeft = mProgressAdapter!!.estimatePageCount - (estimatePage + 1)
                        WRLog.log(Log.INFO, TAG, "speed:${speedMin}，Page:$estimatePage,total page count:${mProgressAdapter!!.estimatePageCount}")
                        var estTimeArr = DateUtil.toHourMinute(speedMin * pagesLeft)
                        // Hours take priority over minutes; when both are zero no estimate text is
                        // added.
                        var estimateTipsStr = if (estTimeArr[0] > 0) {
                            String.format("  ·  约%1\$s小时后读完", estTimeArr[0])
                        } else if (estTimeArr[1] > 0) {
                            String.format("  ·  约%1\$s分钟后读完", estTimeArr[1])
                        } else {
                            ""
                        }
                        progressStr += estimateTipsStr
                    }
                    with(FontSizeManager) {
                        mReaderProgressProgressTv.fontAdaptive { setTextSize(FontSizeManager.toFontSize(10F)) }
                    }
                    mReaderProgressProgressTv.text = progressStr
                }, { })
        // Button states change only when the adapter maps the page to a chapter (position 0 or
        // more); otherwise they keep their previous state.
        val chapterPosition = mProgressAdapter!!.getChapterPosition(estimatePage)
        if (chapterPosition >= 0) {
            processPreviousAndNextButton(chapterPosition, mProgressAdapter!!.isLastChapter(estimatePage))
        }
    }

    /**
     * Disabled buttons are drawn at alpha 127 and enabled ones at full 255. Next is disabled on
     * the last chapter position or whenever the adapter says the page is in the last chapter.
     */
    private fun processPreviousAndNextButton(currentPosition: Int, isEnd: Boolean) {
        if (currentPosition == 0) {
            mPreviousChapterButton.isEnabled = false
            mPreviousChapterButton.imageAlpha = 127
        } else {
            mPreviousChapterButton.isEnabled = true
            mPreviousChapterButton.imageAlpha = 255
        }
        if (currentPosition == mProgressAdapter!!.chapterCount - 1 || isEnd) {
            mNextChapterButton.isEnabled = false
            mNextChapterButton.imageAlpha = 127
        } else {
            mNextChapterButton.isEnabled = true
            mNextChapterButton.imageAlpha = 255
        }
    }

    /**
     * The pair holds two optional parts. With both, the first is small above the larger second,
     * with a 1 dp gap. With only one, it is shown at 15 with a 5 dp top margin and the other view
     * is hidden. With neither, both views keep their previous text and visibility.
     */
    private fun changeChapterName(estimatePage: Int) {
        val chapterName = mProgressAdapter!!.getChapterTitle(estimatePage)
        if (chapterName.first != null && chapterName.second != null) {
            with(FontSizeManager) {
                mChapterTv.fontAdaptive { setTextSize(FontSizeManager.toFontSize(10F)) }
            }
            mChapterTv.text = chapterName.first
            mChapterTv.visibility = View.VISIBLE

            with(FontSizeManager) {
                mChapterTitleTv.fontAdaptive { setTextSize(FontSizeManager.toFontSize(14F)) }
            }
            mChapterTitleTv.text = chapterName.second
            mChapterTitleTv.visibility = View.VISIBLE

            ((mChapterTv.layoutParams) as ViewGroup.MarginLayoutParams).topMargin = 0
            ((mChapterTitleTv.layoutParams) as ViewGroup.MarginLayoutParams).topMargin = context.dip(1)
        } else if (chapterName.first != null) {
            with(FontSizeManager) {
                mChapterTv.fontAdaptive { setTextSize(FontSizeManager.toFontSize(15F)) }
            }
            mChapterTv.text = chapterName.first
            mChapterTv.visibility = View.VISIBLE
            mChapterTitleTv.visibility = View.GONE

            ((mChapterTv.layoutParams) as ViewGroup.MarginLayoutParams).topMargin = context.dip(5)
        } else if (chapterName.second != null) {
            with(FontSizeManager) {
                mChapterTitleTv.fontAdaptive { setTextSize(FontSizeManager.toFontSize(15F)) }
            }
            mChapterTitleTv.text = chapterName.second
            mChapterTitleTv.visibility = View.VISIBLE
            mChapterTv.visibility = View.GONE

            ((mChapterTitleTv.layoutParams) as ViewGroup.MarginLayoutParams).topMargin = context.dip(5)
        }
    }

    /**
     * Chapter jumps are ignored while the adapter has no current page. Each jump is reported to
     * the log after the listener has been called, and only when a listener is set.
     */
    private val mClickListener = View.OnClickListener { v ->

        if (mProgressAdapter!!.currentEstimatePage < 0) {
            return@OnClickListener
        }
        val previous = v.id == R.id.reader_previous_chapter

        val next = v.id == R.id.reader_next_chapter
        if (mActionListener != null) {
            if (next) {
                mActionListener!!.onClickNext()

                KVLog.EInkLauncher.Reading_Progress_Next_Chapter.report()
            } else if (previous) {
                mActionListener!!.onClickPrevious()

                KVLog.EInkLauncher.Reading_Progress_Previous_Chapter.report()
            }
        }
    }

    companion object {
        private const val TAG = "ReaderProgressTable"
    }
}
