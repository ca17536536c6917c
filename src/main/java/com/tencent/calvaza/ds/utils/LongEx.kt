/*
 * Formats counts and durations as display text; the number formatter renders its digits in a
 * styled span.
 */
package com.tencent.calvaza.ds.utils

import android.text.SpannableStringBuilder
import com.tencent.calvaza.util.appendCalvaZaLsRegularSpan
import kotlin.ranges.coerceAtMost

/**
 * Below 10,000 the plain number is shown; above that, the value in units of 10,000 plus 万, so
 * 12345 gives 1.2万 and 20000 gives 2万 once the trailing .0 is trimmed.
 */
fun Int.formatNumberToTenThousandWithDinRegular(isOneDecimal: Boolean = true): SpannableStringBuilder {
    return if (this < 10_000) {
        SpannableStringBuilder().appendCalvaZaLsRegularSpan("$this")
    } else {
        val value = this / 10_000F
        val valueInfo = if (isOneDecimal) {
            "%.1f".format(value).replace(Regex("\\.0\$"), "")
        } else {
            "%.2f".format(value).replace(Regex("0\$|\\.00\$"), "")
        }

        SpannableStringBuilder()
            .appendCalvaZaLsRegularSpan(valueInfo)
            .append("万")
    }
}

/**
 * Treats the receiver as seconds: 125 gives 02', capped at 999', while under a minute 45 gives 45"
 * and 0 gives 00 with no mark.
 */
fun Long.minutesToDurationString(): String {
    val minutes = this / 60
    return StringBuilder().apply {
        if (minutes > 0) {
            if (minutes < 10) {
                append("0")
            }
            append(minutes.coerceAtMost(999))
            append("'")
        } else {
            val second = this@minutesToDurationString % 60
            if (second < 10) {
                append("0")
            }
            append(second)
            if (second > 0) {
                append("\"")
            }
        }
    }.toString()
}

/**
 * 65000 ms gives 01:05; minutes are not capped, so 6000000 ms gives 100:00.
 */
fun Long.msToMMss(): String {
    var seconds = this / 1000
    var minutes = seconds / 60
    if (minutes > 0) {
        seconds %= 60
    }
    return StringBuilder().apply {
        if (minutes < 10) {
            append("0")
        }
        append(minutes)
        append(":")
        if (seconds < 10) {
            append("0")
        }
        append(seconds)
    }.toString()
}

/**
 * Receiver is seconds: 3725 with hourPad and useColon gives 01:02:05, and without the colon
 * 01'02'05"; without hourPad, minutes are not reduced below 60.
 */
fun Long.secToDurationString(useColon: Boolean = false, hourPad: Boolean = false): String {
    var minutes = this / 60
    return StringBuilder().apply {
        if (hourPad) {
            val hours = minutes / 60
            if (hours < 10) {
                append("0")
            }
            append(hours)
            if (useColon) append(":") else append("'")
            minutes %= 60
        }
        if (minutes < 10) {
            append("0")
        }
        append(minutes)
        if (useColon) append(":") else append("'")
        val second = this@secToDurationString % 60
        if (second < 10) {
            append("0")
        }
        append(second)
        if (!useColon) append("\"")
    }.toString()

}
