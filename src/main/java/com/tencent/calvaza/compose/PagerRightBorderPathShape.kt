/*
 * Outlines a bar whose right end is a half-circle as tall as the bar, while the left end stays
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

class PagerRightBorderPathShape : Shape {
	override fun createOutline(
		size: Size,
		layoutDirection: LayoutDirection,
		density: Density
	): Outline {
		val path = Path().apply {
			moveTo(0f, 0f)
			lineTo(size.width - size.height / 2, 0f)
			// Starting at -90° (top) in the rightmost height-sized square, the arc sweeps 180°
			// clockwise through the right side to the bottom.
			arcTo(Rect(size.width - size.height, 0f, size.width, size.height),
				-90f, 180f, false)
			lineTo(0f, size.height)
		}
		return Outline.Generic(path)
	}
}
