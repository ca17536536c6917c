/*
 * Builds styled text by appending a piece and spanning just that piece with an underline, a size
 * span or a CalvaZaLS typeface. parseNumberToLs uses splitText to find runs of digits and styles
 * only those runs. parseNumberToSpace is a separate string-only helper that inserts U+2005 spaces
 * at script boundaries.
 */
package com.tencent.calvaza.util

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.UnderlineSpan
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.span.QMUICustomTypefaceSpan
import com.qmuiteam.qmui.span.QMUITextSizeSpan
import com.tencent.calvaza.font.FontRepo
import java.util.regex.Pattern

// Appends text and applies every given span over the appended range
fun SpannableStringBuilder.appendSpan(
    text: CharSequence,
    vararg span: Any
): SpannableStringBuilder {
    val start = length
    append(text)
    val end = length
    span.forEach {
        // Each span object is set once over [start, end); INCLUSIVE_EXCLUSIVE means text later
        // inserted at start picks up the span, but text inserted at end does not.
        setSpan(it, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }
    return this
}

fun SpannableStringBuilder.appendUnderLineSpan(
    text: CharSequence
): SpannableStringBuilder {
    return appendSpan(text, UnderlineSpan())
}

fun SpannableStringBuilder.appendBigTextSpan(
    text: CharSequence,
    textSize: Int,
    typeface: Typeface,
    verticalOffset: Int
): SpannableStringBuilder {
    return appendSpan(
        text, QMUITextSizeSpan(textSize, verticalOffset, typeface)
    )
}

fun SpannableStringBuilder.appendCalvaZaLsBoldSpan(
    text: CharSequence
): SpannableStringBuilder {

    return appendSpan(
        text, QMUICustomTypefaceSpan("wereadls-bold", FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf"))
    )
}

fun SpannableStringBuilder.appendCalvaZaLsMediumSpan(
    text: CharSequence
): SpannableStringBuilder {

    return appendSpan(
        text, QMUICustomTypefaceSpan("wereadls-medium", FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf"))
    )
}

fun SpannableStringBuilder.appendCalvaZaLsRegularSpan(
    text: CharSequence
): SpannableStringBuilder {

    return appendSpan(
        text, QMUICustomTypefaceSpan("wereadls-regular", FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf"))
    )
}

/** Receiver form of [parseNumberToLs]: `context.parseNumberToLs(text)`. */
@JvmName("parseNumberToLsOn")
fun Context.parseNumberToLs(str: CharSequence, textSize: Float? = null, isBold: Boolean = false, verticalOffset: Int = 0): SpannableStringBuilder =
    parseNumberToLs(this, str, textSize, isBold, verticalOffset)

/**
 * Non-digit runs are appended plain; digit runs get the bold or regular LS typeface. For example,
 * "第12章" yields plain "第", styled "12" and plain "章". If textSize is null or the typeface is not
 * ready, the run falls back to a typeface-only span.
 */
fun parseNumberToLs(context: Context, str: CharSequence, textSize: Float? = null, isBold: Boolean = false, verticalOffset: Int = 0): SpannableStringBuilder {
    val result = splitText(str)
    val builder = SpannableStringBuilder()
    result.forEach {
        val text = it.first
        val type = it.second
        if (type == TextType.NONE) {
            builder.append(text)
            return@forEach
        }

        val typeface =
            if (isBold) FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf") else FontRepo.getTypefaceIfReady(
                "CalvaZaLS-Regular.otf"
            )

        // The sized path needs both a non-null textSize and a non-null typeface; return@forEach
        // then skips the fallback below.
        textSize?.let { size ->
            typeface?.let {
                builder.appendBigTextSpan(
                    text, context.sp(size), it, verticalOffset
                )
                return@forEach
            }
        }

        if (isBold) {
            builder.appendCalvaZaLsBoldSpan(text)
        } else {
            builder.appendCalvaZaLsRegularSpan(text)
        }

    }
    return builder
}

/**
 * Splits the text into ordered, gap-free runs: each maximal ASCII digit run is NUMBER and the text
 * between runs is NONE. For example, "a12b" gives ("a",NONE), ("12",NUMBER), ("b",NONE), and empty
 * text gives an empty list.
 */
fun splitText(text: CharSequence): List<Pair<String, TextType>> {
    val pattern = Pattern.compile("(\\d+)")
    val matcher = pattern.matcher(text)

    val result = mutableListOf<Pair<String, TextType>>()
    var lastEnd = 0

    while (matcher.find()) {
        val start = matcher.start()
        if (start > lastEnd) {
            val nonNumeric = text.subSequence(lastEnd, start).toString()
            result.add(nonNumeric to TextType.NONE)
        }
        val numeric = matcher.group()
        result.add(numeric to TextType.NUMBER)
        lastEnd = matcher.end()
    }

    // Adds the trailing non-digit tail; when the text ends in digits, lastEnd equals length and
    // nothing is added.
    if (lastEnd < text.length) {
        val nonNumeric = text.subSequence(lastEnd, text.length).toString()
        result.add(nonNumeric to TextType.NONE)
    }

    return result
}

fun parseNumberToSpace(input: String): String {
    val updatedInput = input.replace(
        Regex("([a-zA-Z])([\\u4e00-\\u9fa5])"),
        "$1\u2005$2"
    )
    return updatedInput.replace(
        Regex("([\\u4e00-\\u9fa5])([0-9])"),
        "$1\u2005$2"
    )
}
