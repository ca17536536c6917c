/*
 * Draws a horizontal progress bar as three layers in one rounded, clipped box. The layers are a
 * full-size background track, a fill whose width is the clamped value/maxValue fraction, and a
 * caller-supplied text slot drawn last on top.
 */
package com.tencent.calvaza.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

@Composable
fun RectProgressBar(
    modifier: Modifier = Modifier.fillMaxWidth().height(8.dp),
    radius: Dp = 0.dp,
    strokeWidth: Dp = 2.dp,
    value: Int = 0,
    maxValue: Int = 100,
    bgColor: Color = Color.White,
    borderColor: Color = Color.Black,
    progressColor: Color = Color.Black,
    hasMinWidth: Boolean = false,
    text: @Composable BoxScope.(value: Int, maxValue: Int) -> Unit = { _, _ -> }
) {
    // Defaults to an empty bar, so a maxValue of 0 never reaches the division.
    var progress = 0.0f
    if (maxValue != 0) {
        // For example, 30 of 200 gives 0.15, while 150 of 100 or -5 of 100 clamp to 1 and 0.
        progress = (value * 1f / maxValue).coerceIn(0f, 1f)
    }
    Box(
        modifier = modifier
            .graphicsLayer {
                clip = true
                shape = RoundedCornerShape(radius)
            }
    ) {
        // The track draws its outline in borderColor only when strokeWidth is positive.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(radius))
                .background(bgColor)
                .let {
                    if(strokeWidth > 0.dp) {
                        it.border(strokeWidth, borderColor, RoundedCornerShape(radius))
                    } else {
                        it
                    }
                }
        )
        Box(
            modifier = if (progress > 0f && hasMinWidth) {
                Modifier.defaultMinSize(
                    minWidth = 2 * radius
                )
            } else {
                Modifier
            }
                .fillMaxWidth(fraction = progress)
                .fillMaxHeight()
                .clip(RoundedCornerShape(radius))
                .background(progressColor)
                .let {
                    if(strokeWidth > 0.dp) {
                        // Drawing the fill's stroke in progressColor covers the track border where
                        // they overlap.
                        it.border(strokeWidth, progressColor, RoundedCornerShape(radius))
                    } else {
                        it
                    }
                }
        )
        // Receives the raw value and maxValue, not the clamped fraction.
        text(value, maxValue)
    }
}
