/*
 * Shows a row of reading statistics in three columns: total reading time, the span of reading
 * days, and a note count. render fills the time column directly and subscribes two observers, one
 * to a note list and one to progress data. The note observer fills the note column and decides
 * whether the note column and both spacers are shown, which changes how the other columns take
 * width. The progress observer fills the time and day tips and may hide this view's parent.
 * recycle detaches both observers, and onMeasure shrinks the columns when together they are wider
 * than the row.
 */
package com.tencent.calvaza.reader.container.pageview

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.book.domain.ShareProgressData
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.noteservice.domain.Note
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.ui.toStateList
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.UIUtil
import com.tencent.calvaza.util.parseNumberToLs
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.jetbrains.anko.dip
import org.jetbrains.anko.modifyLinearLayoutParams
import org.jetbrains.anko.sp
import org.jetbrains.anko.textColor
import org.jetbrains.anko.wrapContent

/**
 * A horizontal row whose children are added in init in a fixed order: time column, left spacer,
 * day column, right spacer, note column.
 */
class ReaderDataDetailView : QMUILinearLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Takes three counts from the same list. The big number counts every note that is not
     * ChapterIndex. The ideas count keeps only ReviewNote entries of Review type whose type is
     * non-null and not 7. The bookmark count keeps BookMark entries. For example, 3 bookmarks, 2
     * matching reviews and 1 chapter index give "5个" and "2个想法 · 3个书签".
     */
    private val mNoteObserver = Observer<List<Note>> { totalNote ->
        val totalNoteList = totalNote.filter {
            it.noteType != Note.Type.ChapterIndex
        }
        val totalNoteCount = totalNoteList.size

        val noteList = totalNote.filter {
            // The safe cast gives null for anything that is not a ReviewNote, so such notes never
            // count as ideas.
            val reviewType = (it as? ReviewNote)?.type
            reviewType != null
                    && it.noteType == Note.Type.Review
                    && reviewType != 7
        }
        val noteCount = noteList.size

        val bookMarkList = totalNote.filter {
            it.noteType == Note.Type.BookMark
        }
        val bookMarkCount = bookMarkList.size

        // With no counted notes, the note column and both spacers are gone. The time and day
        // columns then switch to width 0 and weight 1 so they split the row equally. With notes,
        // they go back to wrap content and weight 0 so the weighted spacers take the spare width.
        val noteVisible = totalNoteCount > 0
        notePart.visibility = if (noteVisible) VISIBLE else GONE
        splitRightView.visibility = if (noteVisible) VISIBLE else GONE

        splitLeftView.visibility = if (noteVisible) VISIBLE else GONE

        if (noteVisible) {
            timePart.modifyLinearLayoutParams {
                width = wrapContent
                weight = 0F
            }
            dayPart.modifyLinearLayoutParams {
                width = wrapContent
                weight = 0F
            }
        } else {
            timePart.modifyLinearLayoutParams {
                width = 0
                weight = 1F
            }
            dayPart.modifyLinearLayoutParams {
                width = 0
                weight = 1F
            }
        }

        // Size and text are set inside fontAdaptive blocks, the same way each text view sets its
        // size when it is built.
        with(FontSizeManager) {
            fontAdaptive(noteContentView) {
                noteContentView.textSize = FontSizeManager.toFontSize(24).toFloat()
                noteContentView.text = context.parseNumberToLs("${totalNoteCount}个")
            }
            fontAdaptive(noteTipView) {
                noteTipView.textSize = FontSizeManager.toFontSize(10).toFloat()
                noteTipView.text = context.parseNumberToLs("${noteCount}个想法 · ${bookMarkCount}个书签")
            }
        }
    }

    /**
     * Fills the time tip, day count and day tip from readDetail. Its dates are treated as seconds,
     * hence the multiplication by 1000 before use as milliseconds.
     */
    private val mShareProgressDataObserver = Observer<ShareProgressData> { shareProgressData ->
        val readDetail = shareProgressData.readDetail
        // visible is false when readDetail or its lastReadingDate is missing. In that case the
        // parent view group is hidden and any throwable from that step is swallowed, so the texts
        // below are still set.
        val visible = readDetail?.lastReadingDate != null
        // 没有阅读记录时隐藏整个父容器
        try {
            (this as? View)?.parent?.let {
                (it as? ViewGroup)
            }?.let {
                it.visibility = if (visible) View.VISIBLE else View.GONE
            }
        } catch (ignore: Throwable) {

        }

        with(FontSizeManager) {
            fontAdaptive(timeTipView) {
                timeTipView.textSize = FontSizeManager.toFontSize(10).toFloat()
                val lastReadingDate = shareProgressData.readDetail?.lastReadingDate
                timeTipView.text = if (lastReadingDate != null) formatFromNow(lastReadingDate * 1000L) else ""
            }
            fontAdaptive(dayContentView) {
                dayContentView.textSize = FontSizeManager.toFontSize(24).toFloat()
                val detail = shareProgressData.readDetail
                dayContentView.text = if (detail != null) {
                    // The day count is the whole-day span from first to last reading plus one,
                    // using integer division, so two readings on the same day give 1. For example,
                    // begin 0 and last 172800 seconds give 172800 / 86400 + 1 = 3天.
                    context.parseNumberToLs("${(detail.lastReadingDate - detail.beginReadingDate) / 86400 + 1}天")
                } else {
                    ""
                }
            }
            fontAdaptive(dayTipView) {
                dayTipView.textSize = FontSizeManager.toFontSize(10).toFloat()
                // Shows the start-reading date, or empty text when readDetail is null.
                dayTipView.text = lastReadTime(shareProgressData.readDetail)
            }
        }
    }

    /**
     * Horizontal padding, 5dp, applied on both sides of each column.
     */
    private val splitMinWidth = context.dip(5)
    /**
     * Empty spacers that get weight 1 in init. The note observer shows or hides them together with
     * notePart.
     */
    private val splitLeftView = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }
    private val splitRightView = QMUILinearLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * The arrow icon tinted with the config_color_50_pure_black color. It stays null if the
     * drawable cannot be loaded.
     */
    val arrowDrawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_general_arrow)?.also {
        DrawableCompat.setTint(it, ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_50_pure_black))
    }

    /**
     * Defaults to a no-op. Outside code can read it but can replace it only through
     * setNoteCatalogClickAction.
     */
    var noteCatalogClickAction: () -> Unit = {}
        private set

    fun setNoteCatalogClickAction(noteCatalogClickAction: () -> Unit) {
        this.noteCatalogClickAction = noteCatalogClickAction
    }

    // 阅读时长
    private val timePart = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setPadding(splitMinWidth, 0, splitMinWidth, 0)
    }

    private val timeTitleView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "累计时长"
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12).toFloat() }
        typeface = Typeface.DEFAULT_BOLD
        textColor = Color.BLACK
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Its text is set only by render, from the total read time.
     */
    val timeContentView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(24).toFloat() }
        typeface = Typeface.DEFAULT_BOLD
        textColor = Color.BLACK
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Filled by the progress observer through formatFromNow, or given empty text when there is no
     * last reading date.
     */
    val timeTipView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(10).toFloat() }
        textColor = Color.BLACK
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    // 阅读天数部分
    private val dayPart = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setPadding(splitMinWidth, 0, splitMinWidth, 0)
    }

    private val dayTitleView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "阅读天数"
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12).toFloat() }
        typeface = Typeface.DEFAULT_BOLD
        textColor = Color.BLACK
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Filled by the progress observer with the day span.
     */
    val dayContentView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(24).toFloat() }
        typeface = Typeface.DEFAULT_BOLD
        textColor = Color.BLACK
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Filled by the progress observer with the text from lastReadTime.
     */
    val dayTipView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(10).toFloat() }
        textColor = Color.BLACK
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    // 想法笔记部分
    val notePart = QMUIConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setPadding(splitMinWidth, 0, splitMinWidth, 0)
    }

    private val noteTitleView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        text = "想法笔记"
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(12).toFloat() }
        typeface = Typeface.DEFAULT_BOLD
        textColor = Color.BLACK
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    val noteContentView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(24).toFloat() }
        typeface = Typeface.DEFAULT_BOLD
        textColor = Color.BLACK
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    val noteTipView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(10).toFloat() }
        // The text color comes from a color state list resource. The background is built by
        // toStateList from a transparent and a black ColorDrawable.
        setTextColor(ContextCompat.getColorStateList(this.context, R.color.eink_s_normal_text_color))
        background = ColorDrawable(Color.TRANSPARENT).toStateList(ColorDrawable(Color.BLACK))
        includeFontPadding = false
        gravity = Gravity.BOTTOM
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Each column stacks three views: the title pinned to the parent top, the content under the
     * title, and the tip 4dp under the content. Left and right are both tied to the parent with
     * horizontalBias 0, so each view sits at the left edge. constrainedWidth keeps wrap-content
     * text within the column so the END ellipsis can apply.
     */
    init {
        orientation = HORIZONTAL

        val timeTitleConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            constrainedWidth = true
        }
        timePart.addView(timeTitleView, timeTitleConstraintParams)

        val timeContentConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            // Anchoring to another view needs that view's id, which is why every view gets
            // generateViewId when it is built.
            topToBottom = timeTitleView.id
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            constrainedWidth = true
        }
        timePart.addView(timeContentView, timeContentConstraintParams)

        val timeTipConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = timeContentView.id
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            topMargin = context.dip(4)
            constrainedWidth = true
        }
        timePart.addView(timeTipView, timeTipConstraintParams)

        // 阅读天数部分
        val dayTitleConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            constrainedWidth = true
        }
        dayPart.addView(dayTitleView, dayTitleConstraintParams)

        val dayContentConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = dayTitleView.id
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            constrainedWidth = true
        }
        dayPart.addView(dayContentView, dayContentConstraintParams)

        val dayTipConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = dayContentView.id
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            topMargin = context.dip(4)
            constrainedWidth = true
        }
        dayPart.addView(dayTipView, dayTipConstraintParams)

        // 想法笔记部分
        val noteTitleConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            constrainedWidth = true
        }
        notePart.addView(noteTitleView, noteTitleConstraintParams)

        val noteContentConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = noteTitleView.id
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            constrainedWidth = true
        }
        notePart.addView(noteContentView, noteContentConstraintParams)

        val noteTipConstraintParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = noteContentView.id
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalBias = 0F
            topMargin = context.dip(4)
            constrainedWidth = true
        }
        notePart.addView(noteTipView, noteTipConstraintParams)

        // The spacers have zero width and weight 1, so they split whatever width the three
        // wrap-content columns leave.
        addView(timePart, LinearLayout.LayoutParams(wrapContent, wrapContent))
        addView(splitLeftView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            weight = 1F
        })
        addView(dayPart, LinearLayout.LayoutParams(wrapContent, wrapContent))
        addView(splitRightView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            weight = 1F
        })
        addView(notePart, LinearLayout.LayoutParams(wrapContent, wrapContent))
    }

    /**
     * Picks the coarsest unit that differs. A different calendar year shows that year, otherwise a
     * calendar-month gap shows months ago, otherwise full 24-hour periods show days ago, and
     * otherwise today. deltaMonth counts calendar months, so the last day of one month to the
     * first of the next is 1. deltaDay counts elapsed 24-hour periods, so 23 hours ago is today
     * even across midnight. A time in the future falls through to today.
     */
    fun formatFromNow(timeInMillis: Long): CharSequence {
        val lastTimeCal = Calendar.getInstance().also { calendar ->
            calendar.timeInMillis = timeInMillis
        }
        val nowCal = Calendar.getInstance()
        val deltaYear = nowCal.get(Calendar.YEAR) - lastTimeCal.get(Calendar.YEAR)
        val deltaMonth = deltaYear * 12 + (nowCal.get(Calendar.MONTH) - lastTimeCal.get(Calendar.MONTH))
        val deltaDay = (nowCal.timeInMillis - lastTimeCal.timeInMillis) / (24 * 3600 * 1000L)
        return when {
            deltaYear > 0 -> {
                // The year, month count or day count is passed as the format argument. It comes
                // with an sp size derived from toFontSize(11), start 0, and the typeface FontRepo
                // returns for that font file if it is ready.
                UIUtil.makeBigSizeSpannableString("上次阅读 · %s年",
                        context.sp(FontSizeManager.toFontSize(11)),
                        0,
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"),
                        lastTimeCal.get(Calendar.YEAR).toString()
                )
            }
            deltaMonth > 0 -> {
                UIUtil.makeBigSizeSpannableString("上次阅读 · %d月前",
                        context.sp(FontSizeManager.toFontSize(11)),
                        0,
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"),
                        deltaMonth
                )
            }
            deltaDay > 0 -> {
                UIUtil.makeBigSizeSpannableString("上次阅读 · %d天前",
                        context.sp(FontSizeManager.toFontSize(11)),
                        0,
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"),
                        deltaDay
                )
            }
            else -> {
                "上次阅读 · 今天"
            }
        }
    }

    /**
     * Formats beginReadingDate, taken in seconds, as the date reading began. It returns empty text
     * for a null detail or a year before 1970. The year is left out when it matches the current
     * year.
     */
    fun lastReadTime(readingDetail: ShareProgressData.ReadingDetail?): CharSequence {
        readingDetail ?: return ""
        val lastTimeCal = Calendar.getInstance().also { calendar ->
            calendar.timeInMillis = readingDetail.beginReadingDate * 1000L
        }
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        if (lastTimeCal.get(Calendar.YEAR) < 1970) {
            // 1970 年以前的时间视为无效
            return ""
        }
        val dateStr = if (lastTimeCal.get(Calendar.YEAR) != thisYear) {
            SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(lastTimeCal.time)
        } else {
            SimpleDateFormat("M月d日", Locale.getDefault()).format(lastTimeCal.time)
        }
        return context.parseNumberToLs("${dateStr}开始阅读")
    }

    /**
     * These remember which sources the observers are attached to, so recycle and the next render
     * can detach them.
     */
    private var bookNoteLiveData: LiveData<List<Note>>? = null
    private var shareProgressDataLiveData: LiveData<ShareProgressData>? = null
    /**
     * Removes both observers and clears the references. Calling it with nothing attached does
     * nothing.
     */
    fun recycle() {
        bookNoteLiveData?.removeObserver(mNoteObserver)
        shareProgressDataLiveData?.removeObserver(mShareProgressDataObserver)
        bookNoteLiveData = null
        shareProgressDataLiveData = null
    }

    /**
     * The minutes are total seconds divided by 60 with integer division, so 150 gives "2分钟".
     * Earlier sources are then detached, and the new sources are observed with owner. A null
     * source is skipped and stored as null.
     */
    fun render(owner: LifecycleOwner, totalReadTime: Int, bookNoteLiveData: LiveData<List<Note>>?, shareProgressDataLiveData: LiveData<ShareProgressData>?) {
        FontSizeManager.fontAdaptive(timeContentView) {
            timeContentView.textSize = FontSizeManager.toFontSize(24).toFloat()
            timeContentView.text = context.parseNumberToLs("${totalReadTime / 60}分钟")
        }
        // Only calls recycle when a source from a previous render is still held.
        if (this.bookNoteLiveData != null || this.shareProgressDataLiveData != null) {
            recycle()
        }
        // The same observer objects are reused on every call, and LiveData rejects an observer
        // already bound to a different owner. Removing them first lets a source that is passed
        // again be rebound to the new owner.
        bookNoteLiveData?.removeObserver(mNoteObserver)
        shareProgressDataLiveData?.removeObserver(mShareProgressDataObserver)

        bookNoteLiveData?.observe(owner, mNoteObserver)
        shareProgressDataLiveData?.observe(owner, mShareProgressDataObserver)

        this.bookNoteLiveData = bookNoteLiveData
        this.shareProgressDataLiveData = shareProgressDataLiveData
    }

    /**
     * Resets all three column widths to wrap content so they are measured from their text again,
     * dropping any fixed width set by onMeasure.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        timePart.modifyLinearLayoutParams { width = wrapContent }
        dayPart.modifyLinearLayoutParams { width = wrapContent }
        notePart.modifyLinearLayoutParams { width = wrapContent }
    }

    /**
     * After a normal measure, availWidth is negative by however much the three columns exceed the
     * row. Each column then gets a fixed width reduced by a third of that overflow and 1 more
     * pixel. For example, a 300 row with columns 120, 110 and 100 gives -30, so the widths become
     * 109, 99 and 89, totalling 297. Integer division truncates toward zero, so -31 / 3 is -10.
     * Only the layout params change here, so the new widths take effect on a later layout pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val availWidth = measuredWidth - timePart.measuredWidth - dayPart.measuredWidth - notePart.measuredWidth
        // 三部分总宽度超出时，把超出的部分平均分摊到各部分
        if (availWidth < 0) {
            timePart.modifyLinearLayoutParams {
                width = timePart.measuredWidth + availWidth / 3 - 1
            }
            dayPart.modifyLinearLayoutParams {
                width = dayPart.measuredWidth + availWidth / 3 - 1
            }
            notePart.modifyLinearLayoutParams {
                width = notePart.measuredWidth + availWidth / 3 - 1
            }
        }
    }
}
