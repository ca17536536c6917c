package com.tencent.calvaza.ds.view

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.ds.album.PlayListType
import com.tencent.calvaza.ds.album.isTTS
import com.tencent.calvaza.font.FontRepo

@Composable
private fun Title(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
    }
}

private fun AnnotatedString.Builder.appendSpeed(speed: Int, size: (Dp) -> TextUnit) {
    val textUnit = size(15.dp)
    val p =
        pushStyle(SpanStyle(fontSize = textUnit, fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { FontFamily(it) }));
    try {
        // Speed is held in tenths, so 15 shows as "1.5".
        append(String.format("%.1f", speed / 10f))
    } finally {
        // Popping in finally keeps the builder's style stack balanced even if append throws.
        pop(p)
    }
}

private fun AnnotatedString.Builder.appendTimedOff(min: Int, size: (Dp) -> TextUnit) {
    val textUnit = size(15.dp)
    val p =
        pushStyle(SpanStyle(fontSize = textUnit, fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { FontFamily(it) }));
    try {
        append("$min")
    } finally {
        pop(p)
    }
}

/**
 * Rounds the remaining seconds to the nearest minute, but any positive remainder under a minute
 * shows as 1. For example, 89 gives 1, 90 gives 2, 20 gives 1 and 0 gives 0.
 */
private fun calPlayItemRemainTime(elapse: Long, duration: Long): Int {
    var remain = (duration - elapse)
    var min = (remain / 60L).toInt()
    if (remain % 60L >= 30L || (remain % 60L > 0 && min == 0)) min++
    return min
}

// [1,90]
fun calProxyIndex(index: Int): Int = if (index in 1..90) proxyIndex(index, 1, 1) else 0

private const val fixedClickIndexBase = 0
private fun getFixedClickIndex(touchTimestamp: Long, index: Int): Int {
    var realClickIndex = index
    if (SystemClock.elapsedRealtime() - touchTimestamp < 150L && index > 0) {
        // A quick tap close to a multiple of 30 snaps to that multiple.
        if ((fixedClickIndexBase + index + 4) % 30 < 10) {
            realClickIndex = ((fixedClickIndexBase + index + 4) / 30) * 30 + fixedClickIndexBase
        }
    }
    return realClickIndex
}

/**
 * Rounds down to a multiple of step, never below startIndex rounded the same way.
 */
fun proxyIndex(index: Int, startIndex: Int, step: Int): Int {
    return (index / step).coerceAtLeast(startIndex / step) * step
}

fun speedOssReport(
    albumIdOrBookId: String,
    playListType: PlayListType,
    trackId: String?,
    speed: Float
) {
    playListType.isTTS()
}
