/*
 * Feeds a seven-column month grid: seven weekday header cells, then dayList (leading zeros for
 * blank cells, then day numbers), padded with blanks to a fixed 49 items. year and month choose
 * the displayed month and take effect only after refresh. currentYear, currentMonth and day hold
 * the highlighted date, start as today, and move when a day cell is clicked.
 */
package com.tencent.calvaza.systemsetting.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.kotlin.onClick
import com.tencent.calvaza.ui.recyclerview.VH
import com.tencent.calvaza.util.DateUtil
import java.util.Calendar

class CalendarAdapter : RecyclerView.Adapter<VH>() {

    private val dayList = mutableListOf<Int>()
    private var currentYear: Int
    private var currentMonth: Int
    var year: Int
    var month: Int
    var day: Int


    init {
        DateUtil.run {
            currentYear = today[Calendar.YEAR]
            // Calendar.MONTH is zero-based; the stored month is one-based and refresh subtracts
            // one again.
            currentMonth = today[Calendar.MONTH] + 1
            year = currentYear
            month = currentMonth
            day = today[Calendar.DAY_OF_MONTH]
        }

        refresh()
    }

    fun refresh() {
        val c = Calendar.getInstance()
        // With all fields cleared, the day of month defaults to 1, so DAY_OF_WEEK gives the first
        // day's weekday; if it is Wednesday (4), three blanks put day 1 in column 3.
        c.clear()
        c[Calendar.YEAR] = year
        c[Calendar.MONTH] = month - 1
        val firstDayIndex = c[Calendar.DAY_OF_WEEK]
        dayList.clear()
        // Blank cells (0) shift day 1 under its weekday column
        for (i in 0 until firstDayIndex - 1) {
            dayList.add(0)
        }
        val maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        for (day in 1..maxDay) {
            dayList.add(day)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val view = holder.itemView as CalendarItemView
        // Clears any handler left on a recycled view, so header and blank cells are not clickable.
        view.onClick {
        }

        when(position) {
            in 0..6 -> view.render(when(position) {
                0 -> "周日"
                1 -> "周一"
                2 -> "周二"
                3 -> "周三"
                4 -> "周四"
                5 -> "周五"
                else -> "周六"
            } )
            in 7 until 7 + dayList.size -> {
                val day = dayList[position - 7]
                if (day == 0) {
                    view.render("")
                } else {
                    // Highlights only when the shown month is the month that holds the selected
                    // day.
                    view.render(day, year == this.currentYear && month == currentMonth && this.day == day)
                    // Records the shown year and month with the tapped day, then rebinds every
                    // cell to move the highlight.
                    view.onClick {
                        this.day = day
                        this.currentYear = year
                        this.currentMonth = month

                        notifyDataSetChanged()
                    }
                }
            }
            else -> view.render("")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = CalendarItemView(parent.context)
        return VH(view)
    }

    // One row of weekday headers followed by six rows of days
    override fun getItemCount(): Int {
        // 7 headers plus 42 cells; the worst case, 6 blanks and 31 days, fills 37 of them.
        return 49
    }

}
