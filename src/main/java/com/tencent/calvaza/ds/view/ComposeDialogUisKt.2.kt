package com.tencent.calvaza.ds.view

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.ds.player.PlayItem
import com.tencent.calvaza.ds.utils.vibrate
import kotlinx.coroutines.launch

@Composable
fun TimeOffSlider(item: PlayItem, timeOff: TimeOffInfo, forceTimeOff: Int, timeOffWhenDragging: MutableState<TimeOffInfo>, isDragging: MutableState<Boolean>, endAction: (Int) -> Unit) {
    val cacheProgressIndex = remember { mutableStateOf(timeOff.mProgressIndex) }
    val progressIndex = remember { mutableStateOf(timeOff.mProgressIndex) }
    // A positive forceTimeOff overrides the timer's own index. Otherwise the index is only
    // refreshed while time is left.
    if (forceTimeOff > 0) {
        progressIndex.value = forceTimeOff
    } else if (timeOff.timeLeft > 0) {
        progressIndex.value = timeOff.mProgressIndex
    }
    // The slider text changes whenever the index, time left or progress index changes. For
    // example, index 2, timeLeft 300 and mProgressIndex 5 give "23005".
    val key = (timeOff.index.toString() + timeOff.timeLeft) + timeOff.mProgressIndex
    // An expired or cleared timer shows no progress
    if ((timeOff.time < SystemClock.elapsedRealtime()) || (timeOff.timeLeft == 0) || (timeOff.mProgressIndex <= 0)) {
        progressIndex.value = 0
    }
    val touchTimestamp = remember { mutableStateOf(0L) }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    WeHearSlider(
        modifier = Modifier
            .clip(RoundedCornerShape(100.dp))
            .background(colorResource(id = com.tencent.calvaza.eink.R.color.seekbar_bg)),
        value = progressIndex.value,
        steps = 91,
        onValueChange = remember(isDragging, touchTimestamp, timeOffWhenDragging, progressIndex) { { value ->
            isDragging.value = true
            // The timestamp is taken only on the first change of a drag. onValueChangeFinished
            // resets it to 0, so the next drag starts fresh.
            if (touchTimestamp.value == 0L) {
                touchTimestamp.value = SystemClock.elapsedRealtime()
            }

            val fixedIndex = getFixedClickIndex(touchTimestamp.value, value)
            updateTimeOff(fixedIndex, false, timeOffWhenDragging) { index -> progressIndex.value = index }
        } },
        onValueChangeFinished = { value ->
            val fixedIndex = getFixedClickIndex(touchTimestamp.value, value)
            touchTimestamp.value = 0L
            updateTimeOff(fixedIndex, true, timeOffWhenDragging) { index ->
                progressIndex.value = index
                // Syncing the cache here stops endThumb from vibrating again for the value just
                // committed.
                cacheProgressIndex.value = index
                endAction(index)
            }
            coroutineScope.launch { isDragging.value = false }
        },
        seekBarScale = 36.dp,
        max = 0.dp,
        min = 0.dp,
        text = key,
        footer = { p -> TimeOffSliderScales(p) },
        startThumb = { itemSpacing, idx, containerWidth ->
            if (progressIndex.value <= 0) {
                var startPx = 0.dp
                // Only i = 0 is visited, so this thumb is drawn just when the index is exactly 0.
                repeat(1) { i ->
                    if (i == progressIndex.value) {
                        ProxyTimeOffItem(i, true, startPx, containerWidth, true, itemSpacing)
                    }
                    startPx += itemSpacing
                }
            }
        },
        endThumb = {
            if (cacheProgressIndex.value != progressIndex.value) {
                // This vibrates once per index change. Syncing the cache right after keeps a
                // repeated recomposition at the same index silent.
                context.vibrate()
                cacheProgressIndex.value = progressIndex.value
            }
            val less = if (progressIndex.value > 90) "${progressIndex.value / 60}h+" else null
            TimeOffThumb(progressIndex.value, less)
        }
    )
}
