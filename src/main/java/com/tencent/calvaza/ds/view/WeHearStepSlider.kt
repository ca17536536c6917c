package com.tencent.calvaza.ds.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Step slider in the form the reader's auto-read panel calls it: the whole control is [height]
 * tall, with [steps] ticks. [onProgressChanging] gets every step passed while dragging,
 * [onProgressChanged] the step where the drag ends. [textMask], when given, is drawn over the
 * track, under the thumb.
 */
@Composable
fun WeHearSlider(
    modifier: Modifier,
    progress: Int,
    steps: Int,
    onProgressChanging: (Int) -> Unit,
    onProgressChanged: (Int) -> Unit,
    height: Dp,
    textMask: (@Composable () -> Unit)?,
    thumb: @Composable (Int) -> Unit
) {
    // The base slider is thumbSize plus both margins tall, so the thumb takes what the margins
    // leave of the height.
    val margin = 4.dp
    WeHearSlider(
        modifier = modifier,
        progress = progress,
        tickCount = steps,
        onTouchChange = onProgressChanging,
        onTouchEnd = onProgressChanged,
        thumbSize = (height - margin * 2).coerceAtLeast(0.dp),
        thumbVerMargin = margin,
        thumbHorMargin = margin,
        foregroundLayer = textMask,
        thumb = thumb
    )
}

/**
 * Slider in the form the player's speed panel calls it: [range] is the current tick of
 * [maxRange] ticks. [startContent] and [endContent] stand before and after the track, which
 * [backgroundModifier] styles; [startPadding] and [endPadding] keep the thumb off its ends.
 * [sliderValue] draws the thumb for a tick; [onValueChange] gets every tick passed while dragging,
 * [onValueChangeFinished] the tick where the drag ends.
 */
@Composable
fun WeHearSlider(
    backgroundModifier: Modifier,
    thumbSize: Dp,
    startPadding: Dp,
    endPadding: Dp,
    startContent: @Composable () -> Unit,
    endContent: @Composable () -> Unit,
    range: Int,
    maxRange: Int,
    sliderValue: @Composable (Int) -> Unit,
    onValueChange: (Int) -> Unit,
    onValueChangeFinished: (Int) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        startContent()
        WeHearSlider(
            modifier = Modifier
                .weight(1f)
                .then(backgroundModifier)
                .padding(start = startPadding, end = endPadding),
            progress = range,
            tickCount = maxRange,
            onTouchChange = onValueChange,
            onTouchEnd = onValueChangeFinished,
            thumbSize = thumbSize,
            thumb = sliderValue
        )
        endContent()
    }
}

/** The scale a slider lays out: [count] ticks [tickWidth] apart, under a thumb [thumbSize] wide. */
data class SliderTicks(val tickWidth: Dp, val count: Int, val thumbSize: Dp)

/**
 * Slider in the form the player's timer panel calls it: [value] is the current tick of [steps]
 * ticks, the thumb [seekBarScale] wide; [min] and [max] keep the thumb off the track's start and
 * end. [text] is a key that redraws the slider when it changes. [footer] draws the scale under the
 * track, [startThumb] the marks over it (tick spacing, tick count, thumb size), [endThumb] the
 * thumb. [onValueChange] gets every tick passed while dragging, [onValueChangeFinished] the tick
 * where the drag ends.
 */
@Composable
fun WeHearSlider(
    modifier: Modifier,
    value: Int,
    steps: Int,
    onValueChange: (Int) -> Unit,
    onValueChangeFinished: (Int) -> Unit,
    seekBarScale: Dp,
    max: Dp,
    min: Dp,
    text: Any?,
    footer: @Composable (SliderTicks) -> Unit,
    startThumb: @Composable (itemSpacing: Dp, idx: Int, containerWidth: Dp) -> Unit,
    endThumb: @Composable () -> Unit,
) {
    WeHearSlider(
        modifier = modifier.padding(start = min, end = max),
        progress = value,
        tickCount = steps,
        onTouchChange = onValueChange,
        onTouchEnd = onValueChangeFinished,
        thumbSize = seekBarScale,
        extraKey = text,
        backgroundThumbRule = { tickWidth, count, thumbSize -> footer(SliderTicks(tickWidth, count, thumbSize)) },
        foregroundThumbRule = startThumb,
        thumb = { endThumb() }
    )
}
