/*
 * A reader's progress panel that ties a single-thumb range bar over estimated pages to chapter
 * labels, reading-time text, chapter buttons, a page toast, a ruler and a quick-jump button, all
 * fed by a ProgressAdapter. setAdapter must come before refreshProgress, onShow, any bar callback
 * or any click, since each reads the adapter with !!. onShow must hand over the toast, and
 * setRulerView the ruler, before the bar is first touched. A drag on the bar updates the labels,
 * then releases to the ActionListener. When the ruler is showing, bar touches go to it instead,
 * and its scroll end moves the thumb. A shared return index, set before a jump, drives the
 * quick-jump button.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.reader.container.themeview.ThemeRangeBar
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.RulerView
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.rangebar.RangeBar
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.dip
import rx.android.schedulers.AndroidSchedulers

class ProgressTable : BaseSettingTable, ContainDragOrScrollView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Stays null until onShow and is read with !!, so the bar's touch callbacks rely on onShow
     * having run.
     */
    private var mPageToast: TextView? = null
    private var mProgressAdapter: ProgressAdapter? = null
    private val mReaderProgressTimeTv: TextView by bindView(R.id.reader_progress_time_info)
    private val mReaderRemainingTimeTv: TextView by bindView(R.id.reader_progress_time_remaining)
    private val mChapterNumber: TextView by bindView(R.id.reader_current_chapter_num)
    private val mPreviousChapterButton: ImageButton by bindView(R.id.reader_previous_chapter)
    private val mNextChapterButton: ImageButton by bindView(R.id.reader_next_chapter)

    /**
     * Runs in single-thumb mode, so only the right index matters and the left is always set to 0.
     * Each tick is one zero-based estimated page, and tickCount equals the adapter's
     * estimatePageCount.
     */
    private val mPageRangeBar: ThemeRangeBar by bindView(com.tencent.calvaza.qr.R.id.reader_page_rangebar)

    private var mActionListener: ActionListener? = null
    /**
     * The size passed to setSpacialTick when refreshProgress marks the adapter's historicalPage on
     * the bar.
     */
    private val specialTickSize = resources.getDimensionPixelSize(R.dimen.reader_progress_seekbar_history_point_size)
    /**
     * Supplied by setRulerView. Its tag doubles as a flag: it is non-null only while a forwarded
     * drag is in progress.
     */
    private var mRulerView: RulerView? = null
    private var mQuickJumpView: View? = null

    /** The thumb index before the user's jump on the bar or ruler; -1 when there is nowhere to go back to. */
    private var mQuickJumpReturnIndex = -1

    /**
     * getBottomMargin places the toast and the ruler. Where the listener is absent, dip(16) is
     * used instead.
     */
    interface ActionListener {
        fun onClickPrevious()
        fun onClickNext()
        fun getBottomMargin(): Int
        fun onStopIndexChangeTouch(thumbIndex: Int)
        fun onRulerScrollEnd(thumbIndex: Int)
    }

    /**
     * The reading-time labels fill in asynchronously, on the main thread, once the adapter's
     * readingData emits. The chapter title and button dimming are updated at once, after the
     * subscription is made.
     */
    private fun changeChapterName(estimatePage: Int) {
        mProgressAdapter!!.readingData.
                subscribeOn(WRSchedulers.background()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        { extra ->
                            val readingTime = extra.readingTime
                            val progress = extra.progress
                            val isStartReading = extra.isStartReading
                            // When neither reading time nor progress is positive, both labels are
                            // hidden.
                            if (readingTime > 0 || progress > 0) {
                                val progressString = if (progress > 0) "已读 $progress%" else ""
                                val timeInfo0 = DateUtil.toHourMinute(readingTime)
                                // Element 0 of toHourMinute is treated as hours and element 1 as
                                // minutes. For example, [1, 25] gives the hours-and-minutes form,
                                // while [0, 40] gives the minutes-only form.
                                val timeInfo1 = if (timeInfo0[0] > 0) String.format("%1\$s小时%2\$s分钟", timeInfo0[0], timeInfo0[1]) else String.format("%1\$s分钟", timeInfo0[1])
                                mReaderProgressTimeTv.visibility = View.VISIBLE
                                // Empty parts are dropped so the separator never dangles: with
                                // progress 0, only the time text remains.
                                val text = listOf(progressString, timeInfo1).filter(
                                        String::isNotEmpty
                                ).joinToString(resources.getString(R.string.common_link_mark))
                                mReaderProgressTimeTv.text = text
                                mReaderProgressTimeTv.isClickable = isStartReading
                                val speed = mProgressAdapter!!.readingSpeed
                                if (speed > 0 && progress < 100) {
                                    val estimatePageCount = mProgressAdapter!!.estimatePageCount
                                    WRLog.log(Log.INFO, TAG, "speed:" + speed + "，Page:" + estimatePage + ",total page count:" + estimatePageCount)
                                    // The page index is zero-based, so the pages left exclude the
                                    // current one. For example, with 200 pages at index 49, speed
                                    // is multiplied by 150.
                                    val remainingTimeInfo = DateUtil.toHourMinute(speed * (estimatePageCount - (estimatePage + 1)))
                                    // From one hour upward only the hour count is shown. For
                                    // example, [2, 30] shows just 2 hours.
                                    val remainingTime = if (remainingTimeInfo[0] > 0) String.format("%1\$s小时", remainingTimeInfo[0]) else String.format("%1\$s分钟", remainingTimeInfo[1])
                                    mReaderRemainingTimeTv.text = "大约还需$remainingTime" + "读完"
                                    mReaderRemainingTimeTv.visibility = View.VISIBLE
                                } else {
                                    mReaderRemainingTimeTv.visibility = View.GONE
                                }

                                // With both labels visible they are spaced 20dp and 4dp from the
                                // bottom; with only one visible, it gets 6dp.
                                val isVisibleProgress = mReaderProgressTimeTv.visibility == View.VISIBLE
                                val isVisibleRemaining = mReaderRemainingTimeTv.visibility == View.VISIBLE
                                if (isVisibleProgress && isVisibleRemaining) {
                                    val params = mReaderProgressTimeTv.layoutParams as ViewGroup.MarginLayoutParams
                                    params.bottomMargin = dip(20)

                                    val params1 = mReaderRemainingTimeTv.layoutParams as ViewGroup.MarginLayoutParams
                                    params1.bottomMargin = dip(4)
                                } else if (isVisibleProgress) {
                                    val params = mReaderProgressTimeTv.layoutParams as ViewGroup.MarginLayoutParams
                                    params.bottomMargin = dip(6)
                                } else if (isVisibleRemaining) {
                                    val params1 = mReaderRemainingTimeTv.layoutParams  as ViewGroup.MarginLayoutParams
                                    params1.bottomMargin = dip(6)
                                }
                            } else {
                                mReaderProgressTimeTv.visibility = View.GONE
                                mReaderRemainingTimeTv.visibility = View.GONE
                            }

                        },
                        {
                            // If readingData fails, both labels are hidden.
                            mReaderProgressTimeTv.visibility = View.GONE
                            mReaderRemainingTimeTv.visibility = View.GONE
                        }
                )

        // Only the first element of the title pair is shown. A null title leaves the previous text
        // in place.
        val chapterTitle = mProgressAdapter!!.getChapterTitle(estimatePage)
        if (null != chapterTitle) {
            mChapterNumber.text = chapterTitle.first
        }
        val position = mProgressAdapter!!.getChapterPosition(estimatePage)
        if (position >= 0) {
            processPreviousAndNextButton(position, mProgressAdapter!!.isLastChapter(estimatePage))
        }
    }

    /**
     * Dimming is purely visual, and the buttons stay clickable. mClickListener blocks a move by
     * checking the bar's tick bounds instead. For example, position 0 dims previous; position
     * chapterCount - 1, or isEnd, dims next.
     */
    private fun processPreviousAndNextButton(position: Int, isEnd: Boolean) {
        mPreviousChapterButton.alpha = if (position == 0) 0.5f else 1.0f
        val end = (position == mProgressAdapter!!.chapterCount - 1) || isEnd
        mNextChapterButton.alpha = if (end) 0.5f else 1.0f
    }

    fun notifyDataSetChanged() {
        refreshProgress()
    }

    private val mOnRangeBarChangeListener = object : RangeBar.OnRangeBarChangeListener {
        // Both paths refresh the labels, but only a user drag rewrites the toast. The toast shows
        // a one-based page out of tickCount, so index 9 of 120 reads as page 10 of 120.
        override fun onIndexChange(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int, fromUser: Boolean) {
            if (fromUser) {
                changeChapterName(rightThumbIndex)
                mPageToast!!.text = resources.getString(R.string.reader_progress_page_number_and_count, rightThumbIndex + 1, rangeBar.tickCount)
            } else {
                changeChapterName(rightThumbIndex)
            }
        }

        // The return index is recorded before the thumb moves. The toast takes the listener's
        // margin, or dip(16); when that equals dip(16), it gets 11dp more, giving 27dp. The ruler
        // gets the base margin with no extra. The toast appears only when the touch hit the thumb.
        override fun onStartIndexChangeTouch(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int, hitThumb: Boolean) {
            rememberQuickJumpReturn()
            val rtp = mPageToast!!.layoutParams as RelativeLayout.LayoutParams
            rtp.bottomMargin = mActionListener?.getBottomMargin() ?: dip(16)
            if (rtp.bottomMargin == dip(16)) {
                rtp.bottomMargin += dip(11)
            }
            val rtp2 = mRulerView!!.layoutParams as RelativeLayout.LayoutParams
            rtp2.bottomMargin = mActionListener?.getBottomMargin() ?: dip(16)
            mPageToast!!.layoutParams = rtp
            mRulerView!!.layoutParams = rtp2
            if (mPageToast!!.visibility != View.VISIBLE && hitThumb) {
                mPageToast!!.visibility = View.VISIBLE
                mPageToast!!.text = resources.getString(R.string.reader_progress_page_number_and_count, rightThumbIndex + 1, rangeBar.tickCount)
            }
        }

        // The final index is reported to the listener before showQuickJump compares it with the
        // recorded return index.
        override fun onStopIndexChangeTouch(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int) {
            if (mPageToast!!.visibility == View.VISIBLE) {
                mPageToast!!.visibility = View.GONE
            }
            if (mRulerView!!.visibility == View.VISIBLE) {
                mRulerView!!.visibility = View.GONE
            }
            mActionListener?.onStopIndexChangeTouch(rightThumbIndex)
            showQuickJump()
        }
    }

    /**
     * Clicks are ignored while the adapter has no current page, which is signalled by a negative
     * value. Next is refused on the last tick and previous on index 0. Otherwise the actual move
     * is left to the listener.
     */
    private val mClickListener = View.OnClickListener { v: View ->
        val id = v.id
        if (mProgressAdapter!!.currentEstimatePage < 0) {
            return@OnClickListener
        }
        if (id == R.id.reader_next_chapter) {
            if (mPageRangeBar.rightIndex + 1 >= mPageRangeBar.tickCount) {
                return@OnClickListener
            }
            mActionListener?.onClickNext()
        } else if (id == R.id.reader_previous_chapter) {
            if (mPageRangeBar.rightIndex <= 0) {
                return@OnClickListener
            }
            mActionListener?.onClickPrevious()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onFinishInflate() {
        super.onFinishInflate()
        onlyShowTopDivider(0, 0, dip(1), ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        mPageRangeBar.setThumbIcon(R.drawable.icon_slider_knob)
        mPageRangeBar.setThumbImagePressed(R.drawable.icon_slider_knob_pressed)
        mPageRangeBar.setBarColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black_4))
        mPageRangeBar.setConnectingLineColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        mPageRangeBar.setSpacialTickColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black_8))
        // Single-thumb mode is why every caller passes 0 as the left index.
        mPageRangeBar.setSingleThumbMode(true)
        mPageRangeBar.setOnRangeBarChangeListener(mOnRangeBarChangeListener)

        mPreviousChapterButton.setOnClickListener(mClickListener)
        Drawables.getColorStateDrawableFromIcon(mPreviousChapterButton, R.drawable.icon_toolbar_progress_previous).let {
            mPreviousChapterButton.setImageDrawable(it)
        }
        mNextChapterButton.setOnClickListener(mClickListener)
        Drawables.getColorStateDrawableFromIcon(mNextChapterButton, R.drawable.icon_toolbar_progress_next).let {
            mNextChapterButton.setImageDrawable(it)
        }
        // While the ruler is shown, drags on the range bar are forwarded to it
        mPageRangeBar.setOnTouchListener { _, event ->
            if (mRulerView!!.visibility != View.VISIBLE) {
                return@setOnTouchListener false
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    // The first forwarded event is rewritten to ACTION_DOWN, so the ruler receives
                    // a whole gesture even though the bar saw the real down. The tag marks that
                    // this has already happened.
                    if (mRulerView!!.tag == null) {
                        event.action = MotionEvent.ACTION_DOWN
                        mRulerView!!.tag = "moving"
                    }
                    return@setOnTouchListener mRulerView!!.onTouchEvent(event)
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // Clearing the tag lets the next drag start again with a synthetic down. The
                    // ruler then hides, and the event is consumed so the bar does not handle the
                    // release.
                    mRulerView!!.tag = null
                    mRulerView!!.onTouchEvent(event)
                    mRulerView!!.visibility = View.GONE
                    return@setOnTouchListener true
                }
                else -> {
                }
            }
            // Other actions fall through to the bar's own handling.
            return@setOnTouchListener false
        }
        // When the bar runs this, the toast gives way to the ruler. The ruler is set up from
        // estimatePageCount with the one-based current page. Nothing changes while the page count
        // is 0.
        mPageRangeBar.setRunnable(Runnable {
            if (mPageToast!!.visibility == View.VISIBLE) {
                if (mProgressAdapter!!.estimatePageCount > 0) {
                    mPageToast!!.visibility = View.GONE
                }
            }
            if (mRulerView!!.visibility == View.GONE) {
                if (mProgressAdapter!!.estimatePageCount > 0) {
                    mRulerView!!.setRange(1, 100, mProgressAdapter!!.estimatePageCount, 4)
                    mRulerView!!.currNum = mPageRangeBar.rightIndex + 1
                    mRulerView!!.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * The labels use the requested page, while the thumb is clamped to the last tick. For example,
     * with tickCount 120, a target of 130 puts the thumb at 119.
     */
    fun onMoveToPage(targetEstimatePage: Int) {
        changeChapterName(targetEstimatePage)
        var newThumbIndex = targetEstimatePage
        if (targetEstimatePage >= mPageRangeBar.tickCount) {
            newThumbIndex = mPageRangeBar.tickCount - 1
        }
        mPageRangeBar.setThumbIndices(0, newThumbIndex)
    }

    /**
     * The refresh does not use the toast, so storing it afterwards is fine. It is skipped while
     * the adapter has no current page.
     */
    fun onShow(toast: TextView) {
        if (mProgressAdapter!!.currentEstimatePage >= 0) {
            refreshProgress()
        }
        mPageToast = toast
    }

    /**
     * Rebuilds the bar from the adapter, sets the thumb, refreshes the labels, and marks the
     * historical page when it is not negative.
     */
    fun refreshProgress() {
        var currentEstimatePage = mProgressAdapter!!.currentEstimatePage
        if (currentEstimatePage >= 0) {
            mPageRangeBar.setTickCount(mProgressAdapter!!.estimatePageCount)
            // A current page equal to the page count is one past the last index. For example, with
            // 120 pages, 120 becomes 119.
            if (mProgressAdapter!!.estimatePageCount == currentEstimatePage) {
                // 最后一页特殊处理
                currentEstimatePage--
            }
            mPageRangeBar.setThumbIndices(0, currentEstimatePage)
            changeChapterName(currentEstimatePage)
            val position = mProgressAdapter!!.historicalPage
            if (position >= 0) {
                mPageRangeBar.setSpacialTick(position, specialTickSize.toFloat())
            }
        }
    }

    fun setActionListener(actionListener: ActionListener) {
        mActionListener = actionListener
    }

    fun setAdapter(adapter: ProgressAdapter) {
        mProgressAdapter = adapter
    }

    /**
     * The ruler counts from 1 and the bar from 0, hence the subtraction of 1. The return index is
     * recorded before the thumb moves, so it holds the old position.
     */
    fun setRulerView(rulerView: RulerView) {
        mRulerView = rulerView
        rulerView.setOnRulerScrollListener(object : RulerView.onRulerScrollListener {
            override fun onScrollEnd(currentNum: Int) {
                rememberQuickJumpReturn()
                mPageRangeBar.setThumbIndices(0, currentNum - 1)
                mActionListener?.onRulerScrollEnd(currentNum - 1)
                showQuickJump()
            }

            override fun onScroll() {
            }

        })
    }

    /**
     * The button that takes the reader back to where it was before a jump on the bar or ruler: it shows
     * after such a jump and, when clicked, moves back the way a jump does (through the action listener)
     * and hides again. Later jumps keep the first place to go back to.
     */
    fun setQuickJumpView(view: View) {
        mQuickJumpView = view
        view.visibility = View.GONE
        view.setOnClickListener {
            // The index is read and cleared first, so the next jump records a fresh place to go
            // back to.
            val returnIndex = mQuickJumpReturnIndex
            mQuickJumpReturnIndex = -1
            it.visibility = View.GONE
            if (returnIndex >= 0) {
                // The bar and labels are moved here. The listener then gets the same callback as a
                // bar release, so it can move the reader.
                onMoveToPage(returnIndex)
                mActionListener?.onStopIndexChangeTouch(returnIndex)
            }
        }
    }

    /**
     * Does nothing without a quick-jump view, so the index then stays -1 and the button logic
     * stays inactive.
     */
    private fun rememberQuickJumpReturn() {
        if (mQuickJumpView != null && mQuickJumpReturnIndex < 0) {
            mQuickJumpReturnIndex = mPageRangeBar.rightIndex
        }
    }

    private fun showQuickJump() {
        // For example, a jump from index 40 to 80 shows the button; a drag from 40 back to 40
        // resets the index to -1.
        if (mQuickJumpReturnIndex >= 0 && mQuickJumpReturnIndex != mPageRangeBar.rightIndex) {
            mQuickJumpView?.visibility = View.VISIBLE
        } else {
            // Back where it started: nothing to return to.
            mQuickJumpReturnIndex = -1
        }
    }

    /**
     * Theme changes have no effect on this panel.
     */
    override fun updateTheme(themeResId: Int) {}

    /**
     * The panel itself is the view reported for drag and scroll handling.
     */
    override fun getDragOrScrollView(): View = this


    companion object {
        private const val TAG = "ProgressTable"
    }
}
