/*
 * Shows the user's name and a reading-time summary as three stacked text views inside a padded
 * constraint layout with a bottom divider. The init block builds the views in order, and each
 * view's top constraint points at the id of the view above, so name must exist before
 * totalReadingTimeView, and that view before readingTime. Callers fill the views afterwards:
 * render sets the name from a User, and renderReadingTime turns three durations into formatted
 * spannable lines. The two reading-time views are internal, so other code in the module can reach
 * them directly.
 */
package com.tencent.calvaza.me.main.view

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.fontsize.FontSizeManager.fontAdaptive
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.typeface.emojitextview.SiYuanSongTiHeavyEmojiTextView
import com.tencent.calvaza.util.DateUtil
import com.tencent.calvaza.util.UIUtil
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class UserInfoView(context: Context) : _QMUIConstraintLayout(context) {
    private val name: AppCompatTextView
    /**
     * This horizontal padding is used for the view's left and right padding and also as the
     * divider insets, so the divider lines up with the text.
     */
    private val padding = context.dimen(R.dimen.home_tab_horizontal_padding)
    internal val totalReadingTimeView: AppCompatTextView
    internal val readingTime: AppCompatTextView

    init {
        // Left and right padding come from the shared dimen; top is a fixed 16dp and bottom a
        // fixed 25dp.
        this.setPadding(padding, context.dip(16),
                padding, context.dip(25))

        name = ankoView({ SiYuanSongTiHeavyEmojiTextView(it) }, 0) {
            // The id is generated inside the builder because later layout params refer to it
            // through topToBottom.
            id = QMUIViewHelper.generateViewId()
            fontAdaptive {
                textSize = FontSizeManager.toFontSize(28.0f)
            }
        }
        name.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            // Only the top edge is anchored here; the next two views chain below this one by id.
            topToTop = constraintParentId
        }

        totalReadingTimeView = ankoView({ WRTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            fontAdaptive {
                textSize = FontSizeManager.toFontSize(15.0f)
                typeface = Typeface.DEFAULT_BOLD
            }
        }
        totalReadingTimeView.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            topToBottom = name.id
            topMargin = context.dip(2.0f)
        }

        readingTime = ankoView({ WRTextView(it) }, 0) {
            id = QMUIViewHelper.generateViewId()
            fontAdaptive {
                textSize =  FontSizeManager.toFontSize(15.0f)
            }
        }
        readingTime.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
            // If totalReadingTimeView is GONE, ConstraintLayout collapses it to its anchor, so
            // this line then sits just under the name.
            topToBottom = totalReadingTimeView.id
            topMargin = context.dip(4.0f)
            bottomMargin = context.dip(2.5f)
        }

        // The divider is inset by the same padding on both sides and uses the list divider height
        // and color.
        onlyShowBottomDivider(padding, padding, context.dimen(R.dimen.list_divider_height), ContextCompat.getColor(context, R.color.divider))
    }

    fun render(user: User) {
        name.text = ServiceHolder.userHelper.getUserNameShowForMySelf(user)
    }
    /**
     * Total and e-ink durations go through DateUtil.toHourMinute, and its result is read as
     * [hours, minutes]; the weekly value is split by hand below as seconds.
     */
    fun renderReadingTime(totalReadingTime: Long, totalReadingTimeEink: Long, totalWeekReadingTime: Long) {
        totalReadingTimeView.fontAdaptive {
            val hourMinute = DateUtil.toHourMinute(totalReadingTime)
            val hours = hourMinute[0]
            val minutes = hourMinute[1]
            val fontSize = FontSizeManager.toFontSize(27.0f)
            // The label depends on which parts are nonzero: 2 h 5 min shows both numbers, 3 h 0
            // min shows only hours, and 0 h 0 min sets the view to GONE with null text.
            val totalTimeText = if (hours > 0 && minutes > 0) {
                // The numbers get the scaled 27 size converted to pixels, 2dp, and whatever
                // getTypefaceIfReady returns for the bold font.
                UIUtil.makeBigSizeSpannableString("累计阅读 %1\$d 小时 %2\$d 分钟", context.sp(fontSize), context.dip(2), FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), hours, minutes)
            } else if (hours > 0) {
                UIUtil.makeBigSizeSpannableString("累计阅读 %d 小时", context.sp(fontSize), context.dip(2), FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), hours)
            } else if (minutes > 0) {
                UIUtil.makeBigSizeSpannableString("累计阅读 %d 分钟", context.sp(fontSize), context.dip(2), FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"), minutes)
            } else {
                totalReadingTimeView?.visibility = View.GONE
                null
            }
            totalReadingTimeView.text = totalTimeText
            // The base text size goes back to a scaled 15, so the larger size passed above reaches
            // the text only through the spannable.
            totalReadingTimeView.textSize = FontSizeManager.toFontSize(15.0f)
        }

        readingTime.fontAdaptive {
            // The weekly total is read as seconds. For example, 5430 gives 1 hour and floor(1830 /
            // 60.0) = 30 minutes. Leftover seconds are dropped, so 45 gives 0 hours and 0 minutes.
            val weekHours = totalWeekReadingTime / 3600
            val weekMinutes = Math.floor(totalWeekReadingTime % 3600 / 60.0).toInt()
            // This follows the same three-way choice as the total, but an all-zero week yields an
            // empty string instead of hiding the view, so the combination step below can test
            // isEmpty.
            val readTimeOfWeekText = if (weekHours > 0 && weekMinutes > 0) {
                UIUtil.makeBigSizeSpannableString("本周阅读 %1\$d 小时 %2\$d 分钟", context.sp(FontSizeManager.toFontSize(14)), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), weekHours, weekMinutes)
            } else if (weekHours > 0) {
                UIUtil.makeBigSizeSpannableString("本周阅读 %d 小时", context.sp(FontSizeManager.toFontSize(14)), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), weekHours)
            } else if (weekMinutes > 0) {
                UIUtil.makeBigSizeSpannableString("本周阅读 %d 分钟", context.sp(FontSizeManager.toFontSize(14)), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), weekMinutes)
            } else {
                SpannableString("")
            }
            val einkHourMinute = DateUtil.toHourMinute(totalReadingTimeEink)

            val einkHours = einkHourMinute[0]
            val einkMinutes = einkHourMinute[1]
            // The scaled 15 is used both for the e-ink numbers and as the base size of the whole
            // line at the end.
            val readingTimeFontSize = FontSizeManager.toFontSize(15.0f)
            val einkTotalTime = if (einkHours > 0 && einkMinutes > 0) {
                UIUtil.makeBigSizeSpannableString("在墨水屏阅读 %1\$d 小时 %2\$d 分钟", context.sp(readingTimeFontSize), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), einkHours, einkMinutes)
            } else if (einkHours > 0) {
                UIUtil.makeBigSizeSpannableString("在墨水屏阅读 %d 小时", context.sp(readingTimeFontSize), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), einkHours)
            } else if (einkMinutes > 0) {
                UIUtil.makeBigSizeSpannableString("在墨水屏阅读 %d 分钟", context.sp(readingTimeFontSize), 0, FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"), einkMinutes)
            } else {
                SpannableString("")
            }
            var displayedString: SpannableString? = null
            // The four branches cover every mix of empty and non-empty, so displayedString is
            // always assigned. For example, 2 h on e-ink plus 30 min this week gives the e-ink
            // text, " | ", then the weekly text. If neither has a value, a fixed default message
            // is shown.
            when {
                einkTotalTime.isEmpty() && readTimeOfWeekText.isEmpty() -> {
                    val defaultText = SpannableString("重拾阅读的习惯，为生活埋下微小的信仰")
                    // Every branch passes "|" and R.color.black_4 to UIUtil.highlight, but only
                    // the combined branch contains the separator.
                    displayedString = UIUtil.highlight(context, R.color.black_4, defaultText, listOf("|"))
                }
                einkTotalTime.isEmpty() && readTimeOfWeekText.isNotEmpty() -> {
                    displayedString = UIUtil.highlight(context, R.color.black_4, readTimeOfWeekText, listOf("|"))
                }
                einkTotalTime.isNotEmpty() && readTimeOfWeekText.isEmpty() -> {
                    displayedString = UIUtil.highlight(context, R.color.black_4, einkTotalTime, listOf("|"))
                }
                einkTotalTime.isNotEmpty() && readTimeOfWeekText.isNotEmpty() -> {
                    val showText = SpannableString(SpannableStringBuilder().append(einkTotalTime).append(" | ").append(readTimeOfWeekText))
                    displayedString = UIUtil.highlight(context, R.color.black_4, showText, listOf("|"))
                }
            }
            readingTime.text = displayedString
            readingTime.textSize = readingTimeFontSize
        }
    }
}
