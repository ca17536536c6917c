/*
 * Turns a reading duration in seconds into Chinese hour and minute text, rounding up to whole
 * minutes. The numbers can be styled with a DIN typeface or with an absolute text size, and a
 * previous-week marker can be appended. The short overloads delegate to the four-argument
 * formatReadingTime, while formatReadingTimeWithSize builds its own text with size spans.
 */
package com.tencent.calvaza.exchange.view

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import com.tencent.calvaza.font.FontRepo
import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan as CustomTypefaceSpan

object ReadingTimeFormat {
    /**
     * Shortcut with no typeface spans and no spaces; for example 90 seconds gives 2分钟.
     */
    fun formatReadingTime(seconds: Long, isPrevWeek: Boolean): CharSequence {
        return formatReadingTime(seconds, isPrevWeek, false, false)
    }

    /** The same format for a count of seconds the server gives as an Int. */
    fun formatReadingTime(seconds: Int, isPrevWeek: Boolean, betweenTwoTime: Boolean, addSpace: Boolean): CharSequence {
        return formatReadingTime(seconds.toLong(), isPrevWeek, betweenTwoTime, addSpace)
    }

    fun formatReadingTime(seconds: Long, isPrevWeek: Boolean, betweenTwoTime: Boolean, addSpace: Boolean): CharSequence {
        // Zero or negative durations give an empty string, with no previous-week suffix either.
        if (seconds <= 0) return ""
        // Rounds up to whole minutes: 61 seconds gives 2, and 3700 seconds gives 62.
        val minutesPlaying = Math.ceil(seconds.toDouble() / 60.0).toInt()
        val spaceWord = if (addSpace) " " else ""
        var string:CharSequence
        if (minutesPlaying < 60) {
            run {
                val mins = Math.max(1, minutesPlaying)
                val minText = "$mins$spaceWord"
                val time = SpannableString("${minText}分钟")
                if (betweenTwoTime) {
                    time.setSpan(CustomTypefaceSpan("Din",
                            FontRepo.getTypefaceIfReady("DIN-Medium.otf")),
                            0,
                            minText.length,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                string = TextUtils.concat("", time)
            }
        } else {
            // Splits into hours and leftover minutes: 62 minutes gives 1 hour and 2 minutes, while
            // 120 gives 2 hours and 0, which takes the hours-only branch.
            val hours = minutesPlaying / 60
            val mins = minutesPlaying - hours * 60
            if (mins == 0) {
                run {
                    val time = SpannableString("$hours${spaceWord}小时")
                    val hourText = "$hours$spaceWord"
                    if (betweenTwoTime) {
                        time.setSpan(CustomTypefaceSpan("Din", FontRepo.getTypefaceIfReady("DIN-Medium.otf")), 0, hourText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    string = TextUtils.concat("", time)
                }

            } else {
                run {
                    val minWord = "$spaceWord$mins$spaceWord"
                    val hourWord = "$hours$spaceWord"
                    val time = SpannableString("${hourWord}小时$spaceWord$mins${spaceWord}分钟")
                    val hourStart = 0
                    // Skips the hour word and the two characters of 小时. With addSpace and 1 hour 2
                    // minutes the text is "1 小时 2 分钟" and hourWord is "1 ", so the minute span
                    // starts at 4 and covers the three characters " 2 ".
                    val minuteStart = hourWord.length + 2
                    if (betweenTwoTime) {
                        time.setSpan(CustomTypefaceSpan("Din", FontRepo.getTypefaceIfReady("DIN-Medium.otf")), hourStart, hourStart + hourWord.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        time.setSpan(CustomTypefaceSpan("Din", FontRepo.getTypefaceIfReady("DIN-Medium.otf")), minuteStart, minuteStart + minWord.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    string = TextUtils.concat("", time)
                }

            }
        }
        if (isPrevWeek) {
            // The suffix is concatenated after the spans are set, so it keeps the default
            // typeface.
            string = TextUtils.concat(string, "(上周)")
        }
        return string
    }

    fun formatReadingTimeWithSize(seconds: Long, isPrevWeek: Boolean, size: Int): CharSequence {
        if (seconds <= 0) return ""
        val title = StringBuilder()
        val info = SpannableStringBuilder()
        // Two separate span objects are needed because one span instance can be attached only once
        // to a Spannable; the int size is in pixels.
        val hourSize = AbsoluteSizeSpan(size)
        val minuteSize = AbsoluteSizeSpan(size)
        title.setLength(0)
        val minutesPlaying = Math.ceil(seconds.toDouble() / 60.0).toInt()
        if (minutesPlaying < 60) {
            run {
                val mins = Math.max(1, minutesPlaying)
                title.append(mins)
                title.append("分钟")
                info.append(title)
                info.setSpan(hourSize, 0, mins.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

        } else {
            val hours = minutesPlaying / 60
            val mins = minutesPlaying - hours * 60
            if (mins == 0) {
                run {
                    title.append(hours)
                    title.append("小时")
                    info.append(title)
                    info.setSpan(hourSize, 0, hours.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            } else {
                title.append(hours).append("小时").append(mins).append("分钟")
                info.append(title)
                info.setSpan(hourSize, 0, hours.toString().length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                // The minute number starts after the hour digits and 小时: for 1 hour 2 minutes the
                // text is "1小时2分钟" and the span covers index 3 to 4.
                info.setSpan(minuteSize, hours.toString().length + 2, hours.toString().length + 2 + mins.toString().length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        // result refers to the same builder as info, so the suffix appended below still appears in
        // the returned text.
        var result: CharSequence = info
        if (isPrevWeek) {
            run {
                title.append("(上周)")
                info.append("(上周)")
            }
        }
        return result
    }
}
