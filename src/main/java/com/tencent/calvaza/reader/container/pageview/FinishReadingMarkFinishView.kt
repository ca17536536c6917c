/*
 * Shows the end-of-book panel of the reader: a title, a round badge that stacks three medal views,
 * and a tappable reading-time line underneath. The caller drives it through setState, which picks
 * the badge child and title to show. It then calls setReadingTime, which reads that stored state
 * to choose the line's text and whether it is clickable, so the two must be called in that order.
 * The page forwards raw touches to onTouchStart and onTouchEnd, which press and click the line by
 * screen-coordinate hit tests rather than by normal view dispatch. A click in the markable state
 * runs doMarkFinish, which bumps the medal count, switches to the marked state, calls
 * onMarkListener and logs an event.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentHor
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUIFrameLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.buscollect.BusLog
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.weread.qr.R
import com.tencent.calvaza.reader.container.view.BookCountMedalView
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUIFrameLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiBoldTextView
import com.tencent.calvaza.util.WRLog
import com.tencent.wrbus.pb.WrEinkReadingActionOuterClass
import java.util.Date
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * Builds its whole view tree in code in init. Each child gets a generated id because the
 * constraint layout params set in adjustOrientation link views by id.
 */
class FinishReadingMarkFinishView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : _QMUIConstraintLayout(context, attrs) {
    companion object {
        const val TAG = "FinishReadingMarkFinishView"

        // state
        /**
         * 初始化
         */
        private const val STATE_INIT = 0;

        /**
         * 未读完
         */
        const val STATE_NOT_COMPLETED = 1;

        /**
         * 可标记读完
         */
        const val STATE_MARKABLE = 2;

        /**
         * 已标记读完
         */
        const val STATE_MARKED = 3;
    }

    /**
     * Base unit for the reading-time container padding: 8dp on top and twice that, 16dp, on the
     * left and right.
     */
    private val readingTimeContainerPadding = dip(8)

    private val titleView: TextView

    /**
     * Top child of badgeView, shown only in the marked state. Its bookIndex holds the
     * finished-book count.
     */
    private val medalView: BookCountMedalView

    /**
     * Middle of the badge stack, shown in the markable state.
     */
    private val markView: QMUIFrameLayout

    /**
     * Bottom of the badge stack, shown in the not-completed state.
     */
    private val readingView: QMUIFrameLayout

    /**
     * Frame that holds the three 124dp medal views in the same spot. setState shows one of them at
     * a time.
     */
    private val badgeView: QMUIFrameLayout

    /**
     * Public so the page can reach it. Its enabled flag gates onTouchStart, and setReadingTime
     * sets its click listener.
     */
    val readingTimeContainer: QMUIConstraintLayout

    private val readingTimeInnerContainer: QMUIConstraintLayout

    private val readingTimeView: TextView

    private val underlineView: QMUIFrameLayout

    /**
     * Starts at STATE_INIT until setState runs. setReadingTime, setFinishedBookIndex and
     * setReading all branch on it.
     */
    private var state: Int = STATE_INIT

    /**
     * Only affects the badge while the state is STATE_NOT_COMPLETED.
     */
    private var isReading: Boolean = false

    /**
     * doMarkFinish returns without any change while this is null, so the mark click does nothing
     * until it is set.
     */
    var onMarkListener: (() -> Unit)? = null

    var onShareListener: (() -> Unit)? = null

    init {
        val titleId = QMUIViewHelper.generateViewId()
        val badgeId = QMUIViewHelper.generateViewId()
        val readingTimeViewId = QMUIViewHelper.generateViewId()
        val medalViewId = QMUIViewHelper.generateViewId()
        val markViewId = QMUIViewHelper.generateViewId()
        val readingViewId = QMUIViewHelper.generateViewId()
        // Same 124dp as the badge frame's own size in adjustOrientation, so each medal fills the
        // frame.
        val badgeViewSize = dip(124)
        titleView = SiYuanSongTiBoldTextView(context).also {
            it.id = titleId
            it.gravity = Gravity.CENTER_HORIZONTAL
            it.setTextColor(ContextCompat.getColor(it.context, R.color.config_color_reader_white_03))
            // Text size comes from FontSizeManager's fontAdaptive with 24 as the base, run inside
            // FontSizeManager so its extension functions are in scope.
            FontSizeManager.run {
                it.fontAdaptive { textSize = 24f.toFontSize() }
            }
        }.also { addView(it) }

        // Created detached, like markView and readingView. All three are added to badgeView below.
        medalView = BookCountMedalView(context).apply {
            id = medalViewId
            background = createMedalBackground(STATE_MARKABLE)
            radius = context.dip(62)
            setBorderWidth(context.dip(1))
            setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.reader_finish_read_medal_border))
        }
        markView = QMUIFrameLayout(context).apply {
            id = markViewId
            background = createMedalBackground(STATE_MARKABLE)
            radius = context.dip(62)
            setBorderWidth(context.dip(1))
            setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.reader_finish_read_medal_border))
            AppCompatImageView(context).apply {
                setImageDrawable(ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_medal_finish))
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }.also {
                addView(it)
            }
        }
        readingView = QMUIFrameLayout(context).apply {
            id = readingViewId
            background = createMedalBackground(STATE_NOT_COMPLETED)
            radius = context.dip(62)
            setBorderWidth(context.dip(1))
            setBorderColor(ContextCompat.getColor(context, com.tencent.calvaza.eink.R.color.reader_finish_read_medal_border))
            AppCompatImageView(context).apply {
                setImageDrawable(ContextCompat.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_medal_reading))
                layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            }.also {
                addView(it)
            }
        }

        badgeView = _QMUIFrameLayout(context).apply {
            id = badgeId
            radius = context.dip(62)
            // Added in this order, so when several are visible the medal sits on top, then
            // markView, then readingView.
            addView(readingView, FrameLayout.LayoutParams(badgeViewSize, badgeViewSize))
            addView(markView, FrameLayout.LayoutParams(badgeViewSize, badgeViewSize))
            addView(medalView, FrameLayout.LayoutParams(badgeViewSize, badgeViewSize))
        }.also {
            addView(it)
        }
        readingTimeContainer = _QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()

            // Gives 16dp left and right, 8dp on top and 12dp at the bottom. This enlarges the area
            // that isPointInReadingTime hit-tests around the text.
            setPadding(
                readingTimeContainerPadding * 2,
                readingTimeContainerPadding,
                readingTimeContainerPadding * 2,
                context.dip(12)
            )
        }.also {
            addView(it)
        }
        readingTimeInnerContainer = _QMUIConstraintLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            // State-dependent background built by toStateList from white and black drawables. The
            // underline uses the same pair in swapped order.
            background = ColorDrawable(Color.WHITE).toStateList(ColorDrawable(Color.BLACK))
        }.also {
            readingTimeContainer.addView(it)
        }

        readingTimeView =
            WRTextView(context).apply {
                id = readingTimeViewId
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
                FontSizeManager.run {
                    fontAdaptive { textSize = 14f.toFontSize() }
                }
                typeface = Typeface.DEFAULT_BOLD
            }.also {
                readingTimeInnerContainer.addView(it)
            }

        underlineView = _QMUIFrameLayout(context).apply {
            id = QMUIViewHelper.generateViewId()
            background = ColorDrawable(Color.BLACK).toStateList(ColorDrawable(Color.WHITE))
        }.also {
            readingTimeInnerContainer.addView(it)
        }

        // Layout params are only set in adjustOrientation, so the children have none until this
        // call runs.
        adjustOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Rebuilds every child's constraint layout params from scratch. The title is pinned to the top
     * and centred, the badge sits 16dp below it, and the reading-time container sits below the
     * badge. The inner container fills that container, with the text at its top and the underline
     * under the text. Runs at init, on a configuration change and after every setState.
     */
    private fun adjustOrientation(isLandscape: Boolean) {
        titleView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            topToTop = ConstraintSet.PARENT_ID
            alignParentHor()
        }
        badgeView.layoutParams = ConstraintLayout.LayoutParams(dip(124), dip(124)).apply {
            alignParentHor()
            topToBottom = titleView.id
            topMargin = context.dip(16)
        }
        readingTimeContainer.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToBottom = badgeView.id
        }
        readingTimeInnerContainer.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParent4()
        }
        readingTimeView.layoutParams = ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentHor()
            topToTop = constraintParentId
        }
        // Width 0 with left and right tied to the text makes the 0.7dp line exactly as wide as the
        // text, 1dp beneath it.
        underlineView.layoutParams = ConstraintLayout.LayoutParams(0, context.dip(0.7f)).apply {
            leftToLeft = readingTimeView.id
            rightToRight = readingTimeView.id
            topToBottom = readingTimeView.id
            topMargin = context.dip(1)
        }
    }

    private fun createMedalBackground(state: Int): Drawable {
        return ColorDrawable(Color.WHITE)
    }

    /**
     * Runs only from the click listener set in the markable state. It increments medalView's count
     * before switching to STATE_MARKED, so a count of 4 from setFinishedBookIndex becomes 5. It
     * then calls the listener and reports the action with the book id.
     */
    private fun doMarkFinish(bookId: String) {
        val listener = onMarkListener ?: return
        medalView.apply {
            bookIndex += 1
            bookIndex
        }
        medalView.visibility = VISIBLE
        markView.visibility = VISIBLE
        // setState hides markView again right after it was made visible, leaving only the medal
        // shown.
        setState(STATE_MARKED)
        listener.invoke()
        BusLog.Reading.toolbar.report(
            WrEinkReadingActionOuterClass.WrEinkReadingAction.eink_click_finish_read,
            "book_id:${bookId}"
        )
    }

    fun getState(): Int = state

    /**
     * Takes screen coordinates and compares them against the badge's bounds from
     * getLocationOnScreen. Returns false when the badge itself is not VISIBLE, even if the point
     * lies in its last laid-out rectangle.
     */
    fun isPointInBadge(rawX: Int, rawY: Int): Boolean {
        val view = badgeView
        val location = intArrayOf(0, 0)
        val rect = Rect()
        view.getLocationOnScreen(location)
        rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        return rect.contains(rawX, rawY) && view.visibility == VISIBLE
    }

    /**
     * Same screen-space test as isPointInBadge, applied to the reading-time container and using
     * the event's raw coordinates truncated to ints.
     */
    private fun isPointInReadingTime(e: MotionEvent): Boolean {
        val view = readingTimeContainer
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        return view.visibility == VISIBLE && Rect(location[0], location[1], location[0] + view.width, location[1] + view.height)
                .contains(e.rawX.toInt(), e.rawY.toInt())
    }

    /**
     * The page hands its touches here while this view shows: a touch that starts on the enabled
     * reading-time line (the "mark finished" action) is taken and shown pressed.
     */
    fun onTouchStart(e: MotionEvent): Boolean {
        // The pressed flag set here is the only record that this gesture was taken, and onTouchEnd
        // reads it.
        val hit = readingTimeContainer.isEnabled && isPointInReadingTime(e)
        readingTimeContainer.isPressed = hit
        return hit
    }

    /**
     * Ends a touch taken by onTouchStart: released on the line, it clicks it (marks the book finished).
     */
    fun onTouchEnd(e: MotionEvent): Boolean {
        val taken = readingTimeContainer.isPressed
        // Cleared before any click, so a later gesture never sees a stale press.
        readingTimeContainer.isPressed = false
        // Releasing outside the line cancels the click but still returns true, so the caller
        // treats the whole gesture as handled.
        if (taken && isPointInReadingTime(e)) {
            readingTimeContainer.performClick()
        }
        return taken
    }

    fun isReading(): Boolean = isReading

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Always stores the count, with null stored as 0, but only changes badge visibility in the
     * marked state. There a count of 0 or null hides the badge and any other value, such as 5,
     * shows it. In other states the next setState decides the badge's visibility.
     */
    fun setFinishedBookIndex(finishedBookIndex: Int?) {
        WRLog.log(Log.INFO, TAG, "setFinishedBookIndex $finishedBookIndex state:$state")
        medalView.bookIndex = finishedBookIndex ?: 0
        if (state != STATE_MARKED) {
            return
        }
        badgeView.visibility = if (finishedBookIndex == null || finishedBookIndex == 0) GONE else VISIBLE
    }

    /**
     * Ignores repeated values. The flag is stored in every state, but the badge only follows it in
     * STATE_NOT_COMPLETED, and setState reads the stored value when entering that state.
     */
    fun setReading(value: Boolean) {
        if (isReading == value) {
            return
        }
        isReading = value
        if (state == STATE_NOT_COMPLETED) {
            badgeView.visibility = if (value) VISIBLE else GONE
        }
    }

    /**
     * Must follow setState, because the text and clickability come from the stored state. The
     * markable state shows an underlined, enabled mark action that calls doMarkFinish with this
     * bookId. The not-completed state shows the latest-chapter text, with the update time when one
     * is given, and disables the line. Any other state, including the initial one, hides the text
     * and disables the line.
     */
    fun setReadingTime(bookId: String, time: Int, updateTime: Date?) {
        resources.getString(com.tencent.calvaza.eink.R.string.space)
        when (state) {
            STATE_MARKABLE -> {
                readingTimeView.text = "标记读完"
                readingTimeView?.visibility = VISIBLE
                underlineView?.visibility = VISIBLE

                // onTouchStart checks the enabled flag, so the forwarded-touch path only works in
                // this branch.
                readingTimeContainer.isEnabled = true
                readingTimeContainer.setOnClickListener {
                    doMarkFinish(bookId)
                }
            }
            STATE_NOT_COMPLETED -> {
                if (updateTime != null) {
                    readingTimeView.text = "已阅读至最新章节 更新于 ${BookHelper.formatBookUpdateTime(updateTime)}"
                } else {
                    readingTimeView.text = "已阅读至最新章节"
                }
                readingTimeView?.visibility = VISIBLE
                underlineView?.visibility = INVISIBLE

                readingTimeContainer.setOnClickListener(null)
                readingTimeContainer.isEnabled = false
            }
            else -> {
                readingTimeView.text = "标记读完"
                readingTimeView?.visibility = INVISIBLE
                underlineView?.visibility = INVISIBLE

                readingTimeContainer.setOnClickListener(null)
                readingTimeContainer.isEnabled = false
            }
        }
    }

    /**
     * Stores the state first and then sets the title and visibility to match it. Values other than
     * the three public states leave visibility and title as they were. Finishes by reapplying the
     * layout params.
     */
    fun setState(value: Int) {
        state = value
        WRLog.log(Log.DEBUG, TAG, "state=$value")
        when (value) {
            STATE_NOT_COMPLETED -> {
                // The badge shows only while reading, matching what setReading applies in this
                // state.
                badgeView.visibility = if (isReading) VISIBLE else GONE
                readingView.visibility = VISIBLE
                markView.visibility = GONE
                medalView.visibility = GONE
                setTitle(com.tencent.calvaza.eink.R.string.finish_reading_page_title)
            }
            STATE_MARKABLE -> {
                badgeView.visibility = VISIBLE
                readingView.visibility = GONE
                markView.visibility = VISIBLE
                medalView.visibility = GONE
                setTitle(com.tencent.calvaza.eink.R.string.finish_reading_page_book_finish_title)
            }
            STATE_MARKED -> {
                badgeView.visibility = VISIBLE
                readingView.visibility = GONE
                markView.visibility = GONE
                medalView.visibility = VISIBLE
                setTitle(com.tencent.calvaza.eink.R.string.finish_reading_page_read_finish_title)
            }
        }
        adjustOrientation(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
    }

    /**
     * Replaces the title text from a string resource. setState calls it for each of the three
     * public states.
     */
    fun setTitle(@StringRes title: Int) {
        titleView.text = resources.getString(title)
    }
}
