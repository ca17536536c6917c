/*
 * Outlines a bar whose left end is a half-circle as tall as the bar, while the right end stays
 * square.
 */
package com.tencent.calvaza.compose

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class PagerLeftBorderPathShape : Shape{
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val path = Path().apply {
            moveTo(size.width, size.height)

            // 底边的左侧
            lineTo(size.height / 2, size.height)
            // left弧
            arcTo(Rect(0f, 0f, size.height, size.height),
                90f, 180f, false)
            lineTo(size.width, 0f)
        }
        return Outline.Generic(path)
    }
}
