/*
 * Shows a dialog that lets the user pick a date and, on confirm, moves the system clock to that
 * date. The header shows today's year and date, the body pairs a month selector with a
 * seven-column grid from calendarAdapter, and the footer holds the cancel and confirm buttons. The
 * year, month and day the adapter holds are the state that both the month selector and the confirm
 * handler work on. As a TimeRefreshWatcher, the dialog redraws its header through render whenever
 * refreshTime is called.
 */
package com.tencent.calvaza.systemsetting.system.time

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.fullscreendialog.WRCloseDialogFragment
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.systemsetting.view.CalendarAdapter
import com.tencent.calvaza.systemsetting.view.MonthSelectView
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRRecyclerView
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.dialog.DialogActionContainer
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import java.util.Calendar
import java.util.Date
import moai.core.watcher.Watchers
import org.jetbrains.anko.custom.ankoView

class CalendarDialogFragment : WRCloseDialogFragment<Long>(), TimeRefreshWatcher {

    /**
     * Holds the selected year, month (1-based, since confirm subtracts 1) and day, and is read
     * back when the user confirms.
     */
    private val calendarAdapter = CalendarAdapter()

    /**
     * Both header TextViews are assigned inside onCreateContentView and must exist before render
     * runs.
     */
    private lateinit var currentYearText: TextView

    private lateinit var currentDateText: TextView

    /**
     * Reads the live clock on every call, so a repeat call after a clock change shows the new
     * date. The template is filled with the numbers and set at the given sp size in the bold font.
     */
    private fun render() = FontSizeManager.run {
        currentYearText.fontAdaptive {
            currentYearText.text = UIUtil.makeBigSizeSpannableString("%d 年", sp(toFontSize(14)), 0,
                    FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"),
                    Calendar.getInstance().get(Calendar.YEAR))
        }
        currentDateText.fontAdaptive {
            // Calendar.MONTH is 0-based, hence the +1; in March it returns 2 and the text starts
            // "3月". The weekday name is added after the day.
            currentDateText.text = UIUtil.makeBigSizeSpannableString("%1\$d月%2\$d日 " + DateUtil.getWeekOfDate(Date()),
                    sp(toFontSize(24)), 0,
                    FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"),
                    Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DAY_OF_MONTH))
        }
    }

    /**
     * 320 dip fits the grid: seven 44-dip cells are 308 dip, plus 6 dip of body padding on each
     * side.
     */
    override fun getContainerMaxWidth(): Int = dip(320)

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup): View
            = _QMUIConstraintLayout(requireContext()).apply {
        setBorderColor(ContextCompat.getColor(requireContext(), com.tencent.qbar.R.color.border_color))
        setBorderWidth(dimen(com.tencent.qbar.R.dimen.border_width))
        setRadius(dimen(R.dimen.dialog_content_radius))
        layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)

        // All three ids are made up front so the header can point at bodyId and the body at
        // bottomId before those views are built.
        val headerId = QMUIViewHelper.generateViewId()
        val bodyId = QMUIViewHelper.generateViewId()
        val bottomId = QMUIViewHelper.generateViewId()

        ankoView({ _QMUIConstraintLayout(it) }, 0) {
            id = headerId
            setPadding(dip(20), dip(16), 0, dip(12))
            currentYearText = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.run {
                    fontAdaptive {
                        textSize = toFontSize(14f)
                    }
                }
                typeface = Typeface.DEFAULT_BOLD
            }
            currentDateText = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                FontSizeManager.run {
                    fontAdaptive {
                        textSize = toFontSize(24f)
                    }
                }
                typeface = Typeface.DEFAULT_BOLD
            }.lparams {
                topToBottom = currentYearText.id
                topMargin = dip(2)
            }
            // Must come after both TextViews are assigned, or the lateinit access throws
            // UninitializedPropertyAccessException.
            render()
            onlyShowBottomDivider(0, 0, dimen(com.tencent.qbar.R.dimen.list_divider_height),
                    ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
        }.lparams(width = matchParent, height = wrapContent) {
            topToTop = constraintParentId
            bottomToTop = bodyId
            constrainedHeight = true
        }

        ankoView({ _QMUIConstraintLayout(it) }, 0) {
            id = bodyId
            setPadding(dip(6), dip(6), dip(6), dip(10))
            val monthSelectViewId = QMUIViewHelper.generateViewId()
            ankoView({ MonthSelectView(it) }, 0) {
                id = monthSelectViewId
                // Year and month are both set before refresh, so the adapter redraws once, with a
                // consistent month.
                setOnChangeMonth { year, month ->
                    calendarAdapter.year = year
                    calendarAdapter.month = month
                    calendarAdapter.refresh()
                }
            }.lparams(width = matchParent, height = wrapContent) {
                topToTop = constraintParentId
            }
            ankoView({ WRRecyclerView(it) }, 0) {
                // Seven columns give one row per week, and every default cell is 44 by 32 dip.
                layoutManager = object : GridLayoutManager(context, 7){
                    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
                        return GridLayoutManager.LayoutParams(dip(44), dip(32))
                    }
                }
                adapter = calendarAdapter
            }.lparams(width = matchParent, height = wrapContent) {
                topToBottom = monthSelectViewId
            }
        }.lparams(width = matchParent, height = wrapContent) {
            topToBottom = headerId
            bottomToTop = bottomId
            constrainedHeight = true
        }

        ankoView({ DialogActionContainer(it) }, 0) {
            id = bottomId
            addButton(DialogActionContainer.createSingleLineButton(context).apply {
                text = resources.getString(R.string.cancel)
                setOnClickListener {
                    dismiss()
                }
            })
            addButton(DialogActionContainer.createSingleLineButton(context).apply {
                text = resources.getString(R.string.confirm)
                setOnClickListener{
                    // The calendar starts at the current moment, and only year, month and day are
                    // replaced, so the time of day is kept.
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.YEAR, calendarAdapter.year)
                    cal.set(Calendar.MONTH, calendarAdapter.month - 1)
                    cal.set(Calendar.DAY_OF_MONTH, calendarAdapter.day)
                    // only touch the system clock when the picked date is more than an hour away
                    if (Math.abs(cal.time.time - System.currentTimeMillis()) > 60 * 60 * 1000) {
                        KVLog.EInkLauncher.Me_Preference_Date_and_Time_Change.report()
                        SFB.timeHelper.changeSystemTime(cal.time.time)
                        // The 100 ms delay lets the clock change land before the cached date is
                        // reset and every registered TimeRefreshWatcher is told to refresh.
                        it.postDelayed({
                            DateUtil.dateChanged()
                            Watchers.of(TimeRefreshWatcher::class.java).refreshTime()
                        }, 100)
                    }
                    // Runs whether or not the clock was changed, so confirm always closes the
                    // dialog.
                    dismiss()
                }
            })

        }.lparams(width = matchParent, height = wrapContent) {
            topToBottom = bodyId
            bottomToBottom = bodyId
            constrainedHeight = true
        }
    }

    /**
     * Called through the watcher interface after a time change. It redraws the header texts only,
     * not the calendar grid.
     */
    override fun refreshTime() {
        render()
    }


}
