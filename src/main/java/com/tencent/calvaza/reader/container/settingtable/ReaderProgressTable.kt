/*
 * Runs the reader's progress panel: a page slider with previous/next chapter buttons, a ruler
 * overlay for picking a page precisely, progress and reading-time labels, a note counter and an
 * auto-read toggle. Page counts and reading data come from the ProgressAdapter passed to
 * setAdapter, which must be set before onShow, notifyDataSetChanged, refreshProgress or
 * changeChapterName run. Slider touches arrive through the QMUISlider.Callback overrides. Holding
 * the thumb for 500 ms shows the RulerView, and while the ruler is visible the slider's touch
 * listener forwards events to it; when the ruler's scroll ends, the slider moves and the
 * ActionListener is notified. Reading data is loaded on a background scheduler and written to the
 * labels on the main thread, and note counts arrive both from an observer and from the NoteWatcher
 * callback.
 */
package com.tencent.calvaza.reader.container.settingtable

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.Log
import android.util.Pair
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.QMUISlider
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.WRBusCollect
import com.tencent.calvaza.ds.coroutines.runOnMain
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.noteservice.domain.ChapterIndex
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.reader.container.catalog.CatalogLayout
import com.tencent.calvaza.reader.container.catalog.NoteWatcher
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate
import moai.rx.TransformerShareTo
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.RulerView
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.seekbar.WRHighSeekBar
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.parseNumberToLs
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sp
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * Acts as the slider's own callback and as a note watcher, so slider gestures and bookmark-count
 * changes are handled inside this view rather than by outside listeners.
 */
class ReaderProgressTable : BaseSettingTable, ContainDragOrScrollView, QMUISlider.Callback, NoteWatcher {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private val mProgressBigSize: Int
    /**
     * Colour for the record marker when the recorded page lies behind the thumb; recordTickColor2
     * is used when it lies at or ahead of it.
     */
    private val recordTickColor1: Int
    private val recordTickColor2: Int
    /**
     * Text size in pixels (24dp) for the enlarged number inside every spannable label built here.
     */
    private val topPartTextBigSize: Int
    /**
     * Holds the Rx chain started by the latest changeChapterName call. Each call replaces it, and
     * the previous chain is unsubscribed first only when remainTimeNetwork is true.
     */
    var subscription: Subscription? = null

    init {
        mProgressBigSize = context.sp(FontSizeManager.toFontSize(16f))

        recordTickColor1 = ContextCompat.getColor(context, com.tencent.qbar.R.color.white_12)
        recordTickColor2 = ContextCompat.getColor(context, com.tencent.qbar.R.color.black_4)
        topPartTextBigSize = context.dip(24)
    }

    private val mPageRangeBar: WRHighSeekBar by bindView(com.tencent.calvaza.qr.R.id.reader_page_rangebar)
    private val mReaderProgressTopContainer: QMUILinearLayout by bindView(R.id.reader_progress_top_container)
    private val mReaderProgressProgress: QMUILinearLayout by bindView(R.id.reader_progress_info)
    private val mReaderProgressProgressTv: WRTextView by bindView(R.id.reader_progress_info_progress)
    private val mReaderProgressTimeTvWrapper: QMUILinearLayout by bindView(R.id.reader_progress_info_time_wrapper)
    private val mReaderProgressTimeTv: WRTextView by bindView(R.id.reader_progress_info_time)

    private val mReaderAutoReadLayout : WRTextView by bindView(R.id.reader_auto_read)

    private val mReaderTimeDetail: QMUILinearLayout by bindView(R.id.reader_time_detail)
    private val mReaderTimeDetailTime: WRTextView by bindView(R.id.reader_time_detail_time)

    private val mReaderTimeDetailTvWrapper: QMUILinearLayout by bindView(R.id.reader_time_detail_tv_wrapper)
    private val mReaderTimeDetailTv: WRTextView by bindView(R.id.reader_time_detail_tv)

    private val mReaderNote: QMUILinearLayout by bindView(R.id.reader_note)
    private val mReaderNoteCount: WRTextView by bindView(R.id.reader_note_count)
    private val mReaderNoteTvWrapper: QMUILinearLayout by bindView(R.id.reader_note_tv_wrapper)
    private val mReaderNoteTv: WRTextView by bindView(R.id.reader_note_tv)

    /**
     * Stays null until setRulerView is called. While it is null, the slider's touch listener
     * passes every event through and the long-press runnable does nothing.
     */
    private var mRulerView: RulerView? = null

    private var mActionListener: ActionListener? = null

    private var mProgressAdapter: ProgressAdapter? = null

    /**
     * Counts notes but leaves out ChapterIndex entries; for example, 5 entries of which 2 are
     * ChapterIndex show a count of 3.
     */
    private val mNoteObserver = Observer<List<Note>> { bookMarkList ->
        setNoteSize(bookMarkList.filterNot { x -> x is ChapterIndex }.size)
    }

    /**
     * Pending long-press task posted when a touch lands on the thumb. onStartMoving and onTouchUp
     * cancel and clear it, so a drag or a short tap never opens the ruler.
     */
    private var mLongClickAction: Runnable? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with Watchers.unbind in onDetachedFromWindow, so watcher callbacks such as
        // bookMarkCount are tied to the time the view is attached.
        Watchers.bind(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        Watchers.unbind(this)
        // The note observer is registered with observeForever, which is not bound to any
        // lifecycle, so it has to be removed here to stop updates reaching a detached view.
        mActionHandler?.cursor?.noteAction?.getBookNote()?.removeObserver(mNoteObserver)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Draws only a 1dp divider line along the top edge of the panel.
        onlyShowTopDivider(0, 0,
                context.dip(1), ContextCompat.getColor(context, com.tencent.qbar.R.color.divider))

        mPageRangeBar.drawTick = false
        // Sends this slider's touch and progress events to the callback overrides further down.
        mPageRangeBar.setCallback(this)
        // Wraps the icon in a container so the whole container takes the click, with a 32dp
        // minimum height as the touch area. Each tap asks the listener for the previous chapter
        // and logs an event.
        mPageRangeBar.setLeftView(_QMUIConstraintLayout(context).apply {
            ankoView({ AppCompatImageView(it) }, 0) {
                imageResource = R.drawable.icon_reader_progress_previous
            }.lparams(wrapContent, wrapContent) {
                alignParent4()
                leftMargin = context.dip(12)
                rightMargin = context.dip(12)
            }
            onClick {
                mActionListener?.onClickPrevious()
                KVLog.EInkLauncher.Reading_Progress_Previous_Chapter.report()
            }
            minimumHeight = context.dip(32)
        }, FrameLayout.LayoutParams(wrapContent, matchParent))
        // Mirrors the left view: tapping it asks the listener for the next chapter and logs an
        // event.
        mPageRangeBar.setRightView(_QMUIConstraintLayout(context).apply {
            ankoView({ AppCompatImageView(it) }, 0) {
                imageResource = R.drawable.icon_reader_progress_next
            }.lparams(wrapContent, wrapContent) {
                alignParent4()
                leftMargin = context.dip(12)
                rightMargin = context.dip(12)
            }
            onClick {
                mActionListener?.onClickNext()
                KVLog.EInkLauncher.Reading_Progress_Next_Chapter.report()
            }
            minimumHeight = context.dip(32)
        }, FrameLayout.LayoutParams(wrapContent, matchParent))

        // Intercepts slider touches only while the ruler is visible; in every other case it
        // returns false, so the slider handles the touch itself.
        mPageRangeBar.setOnTouchListener(OnTouchListener { v, event ->

            val rulerView = mRulerView
            if (rulerView == null || rulerView.visibility != View.VISIBLE) return@OnTouchListener false

            when (event.action) {
                MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_DOWN -> {
                    // The ruler can appear in the middle of a gesture whose DOWN it never
                    // received. The first forwarded event is therefore rewritten to ACTION_DOWN,
                    // and the tag records that the start has been sent.
                    if (rulerView.tag == null) {
                        event.action = MotionEvent.ACTION_DOWN
                        rulerView.tag = "moving"
                    }
                    return@OnTouchListener rulerView.onTouchEvent(event)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Clearing the tag makes the next gesture begin with a synthetic DOWN again.
                    // The ruler still receives the UP or CANCEL before it is hidden, so it can
                    // finish its scroll.
                    rulerView.tag = null
                    rulerView.onTouchEvent(event)
                    rulerView.visibility = View.GONE
                    return@OnTouchListener true
                }
            }
            false
        })
    }

    /**
     * Clamps only the upper bound: with tickCount 99, a target of 120 becomes 99. Negative values
     * are passed to the slider unchanged.
     */
    fun onMoveToPage(targetEstimatePage: Int) {
        mPageRangeBar.setCurrentProgress(if (targetEstimatePage > mPageRangeBar.tickCount) mPageRangeBar.tickCount else targetEstimatePage)
    }

    /**
     * Slider positions run from 0 to tickCount, so tickCount is set to estimatePageCount - 1; for
     * example, 100 pages gives 99. The current page is moved back by one when it equals
     * estimatePageCount (100 would become 99) or when the layout shows two pages. The historical
     * page is capped at tickCount and shown as -1 when it is negative. The shown percentage is
     * (current+1)*100/total clamped to 1..100; for example, current 49 with total 200 gives 25,
     * and current 0 with total 300 gives 0, which is raised to 1.
     */
    private fun refreshProgress(clickReadProgress: Boolean) {
        val adapter = mProgressAdapter!!
        var currentProgress = adapter.currentEstimatePage
        val totalCount = adapter.totalEstimateCount

        if (currentProgress >= 0) {
            val originCount = adapter.estimatePageCount - 1
            val countChanged = originCount != mPageRangeBar.tickCount
            mPageRangeBar.tickCount = originCount
            if (originCount + 1 == currentProgress || mActionHandler!!.pageContainer.isDoublePageLayout) {
                --currentProgress
            }
            mPageRangeBar.setCurrentProgress(currentProgress)

            // The adapter is told the page count changed only when this refresh was not triggered
            // by opening the panel.
            val recordProgress = adapter.getHistoricalPage(countChanged && !clickReadProgress, currentProgress).coerceAtMost(mPageRangeBar.tickCount)
            WRLog.log(Log.INFO, TAG, "currentProgress : $currentProgress , historicalPage : $recordProgress")
            mPageRangeBar.setRecordProgress(if (recordProgress < 0) -1 else recordProgress)
            if (clickReadProgress) {
                changeChapterName(currentProgress, Math.max(1, Math.min(100, (currentProgress + 1) * 100 / totalCount)), clickReadProgress, fromClick = true)
            }
        }
    }

    /**
     * Ruler numbers are 1-based and slider positions 0-based, so the ruler's final number is
     * reduced by one before it moves the slider and goes to the listener.
     */
    fun setRulerView(rulerView: RulerView) {

        mRulerView = rulerView

        rulerView.setOnRulerScrollListener(object : RulerView.onRulerScrollListener {
            override fun onScrollEnd(currentNum: Int) {
                mPageRangeBar.setCurrentProgress(currentNum - 1)
                mActionListener?.onRulerScrollEnd(currentNum - 1)
            }

            override fun onScroll() {

            }
        })
    }

    /**
     * Only user drags update the record colour and the labels; calls to setCurrentProgress from
     * code do not trigger this work.
     */
    override fun onProgressChange(slider: QMUISlider, progress: Int, tickCount: Int, fromUser: Boolean) {
        if (fromUser) {
            mPageRangeBar.setRecordProgressColor(if (slider.getRecordProgress() < progress) recordTickColor1 else recordTickColor2)
            mProgressAdapter?.apply {
                changeChapterName(progress, Math.max(1, Math.min(100, (progress + 1) * 100 / totalEstimateCount)), fromUser = fromUser)
            }
        }
    }

    /**
     * Removing the observer before adding it keeps repeated calls from registering it twice. The
     * database bookmark count is shown until the observer delivers its first list, and tapping the
     * note area opens the catalog at its note state.
     */
    override fun setActionHandler(actionHandler: PageViewActionDelegate?) {
        super.setActionHandler(actionHandler)
        val bookmarkSize = actionHandler?.cursor?.noteAction?.getDBBookmarkCount() ?: 0
        actionHandler?.cursor?.noteAction?.getBookNote()?.removeObserver(mNoteObserver)
        actionHandler?.cursor?.noteAction?.getBookNote()?.observeForever(mNoteObserver)
        setNoteSize(bookmarkSize)
        mReaderNote.onClick {
            actionHandler?.scrollCatalog(true, CatalogLayout.STATE.NOTE)
        }
    }

    fun notifyDataSetChanged() {
        refreshProgress(false)
    }

    /**
     * Posts the work to the main thread, so callers on other threads can update the count label.
     */
    private fun setNoteSize(size: Int) {
        runOnMain {
            mReaderNoteCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f)
            mReaderNoteCount.text = UIUtil.makeBigSizeSpannableString("%s条", topPartTextBigSize,
                    0, FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), *arrayOf<Any>(size.toString()))
        }
    }

    fun enablePageRangeBar() {
        mPageRangeBar.isEnabled = true
    }

    /**
     * Loads the reading data and then, only when progress is below 100, remainTimeNetwork is true
     * and readingTime is at least 60, also fetches the remaining reading time; otherwise it uses
     * 0. The two results are paired and applied on the main thread.
     */
    fun changeChapterName(estimatePage: Int, estimateProgress: Int, remainTimeNetwork: Boolean = false, pagePosition: Pair<Int, Int>? = null, fromUser: Boolean = false, fromClick: Boolean = false) {
        if (remainTimeNetwork) {
            subscription?.unsubscribe()
        }
        // refresh readingTime and readingProgress
        subscription = mProgressAdapter!!.getReadingData(fromClick).flatMap { extra ->
            val progress = BookHelper.getBookReadProgressForShow(mProgressAdapter!!.book, extra.progress)
            (if (progress < 100 && remainTimeNetwork && extra.readingTime >= 60)
                mProgressAdapter!!.getRemainReadTime(pagePosition) else Observable.just(0L)).map {
                extra to it
            }
        }.subscribeOn(WRSchedulers.background()).observeOn(AndroidSchedulers.mainThread())
                .compose(TransformerShareTo("changeChapterName"))
                .subscribe({
                    var readingTimekey = it.first.readingTime
                    val recordTimekey = it.first.recordReadingTime
                    // The two reading times are summed, and the thresholds of 60 and 5*60 below
                    // are compared in the same unit as these values.
                    val recomputeTime = readingTimekey + recordTimekey
                    val readProgress = BookHelper.getBookReadProgressForShow(mProgressAdapter!!.book, it.first.progress)
                    // A book progress of 100 always shows 100% whatever the estimate is. Otherwise
                    // a positive estimate is shown, and an estimate of zero or less leaves the
                    // label empty.
                    val topContent = if (readProgress == 100) {
                        UIUtil.makeBigSizeSpannableString("%s%%", topPartTextBigSize,
                                0, FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), *arrayOf<Any>("100"))
                    } else if (estimateProgress > 0) {
                        UIUtil.makeBigSizeSpannableString("%s%%", topPartTextBigSize,
                                0, FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), *arrayOf<Any>(estimateProgress.toString()))
                    } else {
                        SpannableStringBuilder()
                    }
                    mReaderProgressProgressTv.text = topContent
                    if (recomputeTime >= 60 && (readProgress > 0 || estimateProgress > 0)) {

                        // A total of at least 300 stores true in the view's tag and turns on the
                        // pressed-alpha effect; a lower total stores false and turns the effect
                        // off.
                        if(recomputeTime >= (5*60))  {
                            mReaderProgressProgress.tag = true
                            mReaderProgressProgress.setChangeAlphaWhenPress(true)
                        } else {
                            mReaderProgressProgress.tag = false
                            mReaderProgressProgress.setChangeAlphaWhenPress(false)
                        }

                        var timeContent = ""
                        val needTime = it.second
                        // The remaining time appears only when it is positive and the book is
                        // unfinished. It is shown in hours when there is at least one full hour,
                        // and otherwise in minutes with a minimum of 1; for example, 0 hours and 0
                        // minutes shows 1 minute.
                        if (needTime > 0 && readProgress < 100) {
                            WRLog.log(Log.INFO, TAG, "needTime:$needTime")
                            val hourMinute = DateUtil.toHourMinute(needTime)
                            val timeStr = if (hourMinute[0] > 0) {
                                "\u2005%1\$s\u2005小时".format(hourMinute[0])
                            } else {
                                "\u2005%1\$s\u2005分钟".format(hourMinute[1].coerceAtLeast(1))
                            }
                            timeContent += context.parseNumberToLs("约${timeStr}后读完", isBold = true)
                            KVLog.RestRemind.Reader_Progress_Need_Time_Show.report()
                        }
                        if (timeContent.isNotEmpty()) {
                            mReaderProgressTimeTvWrapper.visibility = View.VISIBLE
                            mReaderProgressTimeTv.text = timeContent
                        }
                    } else {
                        mReaderProgressProgress.setChangeAlphaWhenPress(false)
                        mReaderProgressProgress.tag = false
                    }
                    // Minutes are raised to at least 1 when hours is 0, so a very short total
                    // still shows one minute. Whole hours with no minutes show the hours alone.
                    val hourMinute = DateUtil.toHourMinute(listOf(readingTimekey.toLong(), recordTimekey.toLong()))
                    val hours = hourMinute[0]
                    val minutes = hourMinute[1]
                    val timeContent = if (hours > 0) {
                        if (minutes > 0) {
                            UIUtil.makeBigSizeSpannableString("%1\$s小时%2\$s分钟", topPartTextBigSize,
                                    0, FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), *arrayOf<Any>(hours, minutes))
                        } else {
                            UIUtil.makeBigSizeSpannableString("%s小时", topPartTextBigSize,
                                    0, FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), *arrayOf<Any>(hours))
                        }
                    } else {
                        UIUtil.makeBigSizeSpannableString("%s分钟", topPartTextBigSize,
                                0, FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), *arrayOf<Any>(minutes.coerceAtLeast(1)))
                    }
                    mReaderTimeDetailTime.text = timeContent
                }, {
                    // Errors are only logged, so the labels keep whatever they showed before.
                    WRLog.log(Log.ERROR, TAG, "changeChapterName error", it)
                })
    }

    fun setAdapter(adapter: ProgressAdapter) {
        mProgressAdapter = adapter
    }

    /**
     * Once a drag starts, the pending long press is cancelled so the ruler does not open partway
     * through the drag.
     */
    override fun onStartMoving(slider: QMUISlider, progress: Int, tickCount: Int) {
        mLongClickAction?.also {
            slider.removeCallbacks(it)
            mLongClickAction = null
        }
    }

    override fun onStopMoving(slider: QMUISlider?, progress: Int, tickCount: Int) {
    }

    /**
     * Only touches on the thumb schedule the ruler. When it fires, the runnable does nothing if
     * the ruler is already showing or there are no pages; otherwise it sets the ruler to the
     * slider position plus one and brings the ruler above its sibling views.
     */
    override fun onTouchDown(slider: QMUISlider, progress: Int, tickCount: Int, hitThumb: Boolean) {

        if (hitThumb) {
            mLongClickAction = Runnable {
                mRulerView?.also { rulerView ->
                    if (rulerView.visibility != View.GONE || mProgressAdapter!!.estimatePageCount <= 0) return@Runnable
                    rulerView.setRange(1, 100, mProgressAdapter!!.estimatePageCount, 4)
                    rulerView.currNum = mPageRangeBar.currentProgress + 1
                    rulerView.visibility = View.VISIBLE
                    rulerView.bringToFront()
                }
            }
            slider.postDelayed(mLongClickAction!!, 500)
        }
    }

    /**
     * Cancels any pending long press, hides the ruler and reports the final 0-based position.
     * mRulerView must be set before the slider is touched.
     */
    override fun onTouchUp(slider: QMUISlider, progress: Int, tickCount: Int) {
        mLongClickAction?.also {
            slider.removeCallbacks(it)
            mLongClickAction = null
        }
        val ruler = mRulerView!!
        if (ruler.visibility == View.VISIBLE) {
            ruler.visibility = View.GONE
        }
        mActionListener?.onStopIndexChangeTouch(progress)
    }

    override fun onLongTouch(slider: QMUISlider?, progress: Int, tickCount: Int) {
    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    /**
     * Swaps the label and the click handler to match the current auto-read state. The stop handler
     * calls this method again so the view flips back at once; the start handler leaves the view as
     * it is, and it is refreshed at the next onShow.
     */
    fun changeAutoReadStatus() {
        if (mActionHandler?.isStartAutoReading() == true) {
            mReaderAutoReadLayout.text = "关闭自动翻页"
            mReaderAutoReadLayout.setOnClickListener({ v ->
                Toasts.s("已关闭自动翻页")
                mActionHandler?.stopAutoRead()
                mActionHandler?.hideActionBar()
                changeAutoReadStatus()
            })
        } else {
            mReaderAutoReadLayout.text = "开启自动翻页"
            mReaderAutoReadLayout.setOnClickListener({ v ->
                WRBusCollect.logPerformance("open_auto_read", 0, 0)
                Toasts.s("已开启自动翻页")
                KVLog.AutoRead.Reading_Auto_Read_Start.report()
                mActionHandler?.startAutoRead()
                mActionHandler?.hideActionBar()
            })
        }
    }

    /**
     * Refreshes the slider only when the current page is known. Passing true makes refreshProgress
     * also call changeChapterName, which requests the remaining reading time.
     */
    fun onShow() {
        if (mProgressAdapter!!.currentEstimatePage >= 0) {
            refreshProgress(true)
        }
        changeAutoReadStatus()
    }

    /**
     * The whole panel serves as the draggable or scrollable view.
     */
    override fun getDragOrScrollView(): View = this

    /**
     * All thumb indexes passed to these callbacks are the slider's 0-based positions.
     */
    interface ActionListener {
        fun onClickPrevious()
        fun onClickNext()
        fun onRulerScrollEnd(thumbIndex: Int)
        fun onStopIndexChangeTouch(thumbIndex: Int)
    }

    override fun bookMarkUpdate(bookId: String, size: Int, type: String) {

    }

    /**
     * Ignores counts for other books. The update is posted to the main thread here and again
     * inside setNoteSize.
     */
    override fun bookMarkCount(bookId: String, size: Int) {
        mActionHandler?.also {
            if (it.bookId == bookId) {
                runOnMain {
                    setNoteSize(size)

                }
            }
        }
    }
    companion object {
        /**
         * Tag used for the WRLog messages in this class.
         */
        private val TAG = ReaderProgressTable::class.java.simpleName
    }
}
