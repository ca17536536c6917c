/*
 * Static helpers that write reading statistics into a TextView, each as a string with enlarged
 * numbers built by WRUIUtil.makeBigSizeSpannableString. They cover the note count, the reading
 * percentage, the total reading time and the month reading started. All of them share one large
 * text size, read once from resources.
 */
package com.tencent.calvaza.reader.container.view;

import android.text.Spannable;
import android.widget.TextView;

import com.tencent.calvaza.WRApplicationContext;
import com.tencent.calvaza.eink.R;
import com.tencent.calvaza.util.DateUtil;
import com.tencent.calvaza.util.WRUIUtil;

import java.util.Calendar;
import java.util.Date;

public class ReaderFinishReadingViewHelper {

    /**
     * Read once when the class loads, so later changes to resources or configuration are not
     * picked up.
     */
    private static int bigIntegerTextSize = WRApplicationContext.sharedInstance().getResources().
            getDimensionPixelSize(R.dimen.profile_header_info_integer_text_size);

    /**
     * Shows the count followed by the Chinese unit for items.
     */
    public static void setNoteCount(TextView textView, int count) {
        Spannable spannable = WRUIUtil.makeBigSizeSpannableString(
                "%1$s条",
                bigIntegerTextSize,null,
                count);
        textView.setText(spannable);
    }

    public static void setReadingPercent(TextView textView, int percent) {
        // A percent of 0 or below is shown as "1%"; for example, 0 shows "1%" and 37 shows "37%".
        String readPercent = percent > 0 ? percent + "" : "1";
        Spannable spannable = WRUIUtil.makeBigSizeSpannableString(
                "%1$s",
                bigIntegerTextSize,null,
                readPercent + "%");
        textView.setText(spannable);
    }

    public static void setReadingTime(TextView textView, long readingTime) {
        // The result is used as [hours, minutes]; when hours is 0 only minutes are shown,
        // otherwise both, with the Chinese hour and minute units.
        int[] hourMinute = DateUtil.INSTANCE.toHourMinute(readingTime);
        Spannable spannable;
        if (hourMinute[0] == 0 ) {
            spannable = WRUIUtil.makeBigSizeSpannableString(
                    "%1$s分",
                    bigIntegerTextSize,null,
                    hourMinute[1]);
        } else {
            spannable = WRUIUtil.makeBigSizeSpannableString(
                    "%1$s时%2$s分",
                    bigIntegerTextSize,null,
                    hourMinute[0],
                    hourMinute[1]);
        }
        textView.setText(spannable);
    }

    public static void setStartReadingTime(TextView textView, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adds 1 because Calendar.MONTH is zero-based; a date in March gives month 2 and shows 3,
        // next to the year with the Chinese year and month units.
        Spannable spannable = WRUIUtil.makeBigSizeSpannableString(
                "%1$s年%2$s月",
                bigIntegerTextSize,null,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1);
        textView.setText(spannable);
    }

}
