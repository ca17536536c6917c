package com.tencent.calvaza.compose

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/*
 * The progress bar under the argument names its callers use: each form hands on to
 * RectProgressBar (value of maxValue).
 */

/**
 * A bar at a percentage: [progress] (or [curProgress], the same value under the other name);
 * [showBorder] draws the outline (2dp) or none, and with [showProgress] the percentage is written
 * in its middle.
 */
@Composable
fun RectProgressBar(
    modifier: Modifier = Modifier.fillMaxWidth().height(8.dp),
    radius: Dp = 0.dp,
    progress: Int = 0,
    showProgress: Boolean = false,
    curProgress: Int = progress,
    showBorder: Boolean = true
) {
    RectProgressBar(
        modifier = modifier,
        radius = radius,
        strokeWidth = if (showBorder) 2.dp else 0.dp,
        value = curProgress,
        maxValue = 100,
        hasMinWidth = true
    ) { value, maxValue ->
        if (showProgress) {
            // The filled part is black, so the figure is drawn in white over it and black beyond.
            Text(
                text = "${if (maxValue != 0) value * 100 / maxValue else 0}%",
                color = if (value * 2 >= maxValue) Color.White else Color.Black,
                fontSize = 16.sp,
                modifier = Modifier.align(Alignment.Center).wrapContentSize()
            )
        }
    }
}

/** A bar filled [progress] of [max] (any unit, e.g. used of total storage). */
@Composable
fun RectProgressBar(
    modifier: Modifier = Modifier.fillMaxWidth().height(8.dp),
    radius: Dp = 0.dp,
    progress: Int,
    max: Int
) {
    RectProgressBar(
        modifier = modifier,
        radius = radius,
        value = progress,
        maxValue = max
    )
}
