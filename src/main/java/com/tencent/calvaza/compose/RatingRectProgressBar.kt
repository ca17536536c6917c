package com.tencent.calvaza.compose

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * A thin bar (progressHeight thick, centred in the bar's height) showing max out of totalMax,
 * e.g. one rating level's count out of all ratings: the track in backgroundColor, the share in
 * progressColor. A non-zero share is drawn at least min long, so a small one stays visible.
 */
@Composable
fun RectProgressBar(
    modifier: Modifier,
    progressHeight: Dp,
    min: Dp,
    max: Int,
    totalMax: Int,
    progressColor: Color,
    backgroundColor: Color
) {
    Canvas(modifier = modifier) {
        val stroke = progressHeight.toPx()
        val y = size.height / 2
        drawLine(backgroundColor, Offset(0f, y), Offset(size.width, y), strokeWidth = stroke)
        if (max > 0 && totalMax > 0) {
            val fraction = (max.toFloat() / totalMax).coerceIn(0f, 1f)
            val length = (size.width * fraction).coerceAtLeast(min.toPx()).coerceAtMost(size.width)
            drawLine(progressColor, Offset(0f, y), Offset(length, y), strokeWidth = stroke)
        }
    }
}
