/*
 * Draws a previous/next pager as one composable: a fixed-size box split into a left and a right
 * half, with a 1 dp divider drawn over the seam. Each half keeps its own interaction source. While
 * that half is pressed and enabled, it shows a black fill with a white chevron. A disabled half
 * draws its border and chevron in half-alpha black and does not react to clicks. The overall size
 * depends on isLargeDevice for the app context, and each half's outline comes from
 * PagerLeftBorderPathShape or PagerRightBorderPathShape.
 */
package com.tencent.calvaza.compose

import com.tencent.calvaza.R
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.util.isLargeDevice

/**
 * Callers decide which buttons are active; a callback runs only when its flag is true, because
 * each clickable is disabled otherwise.
 */
@Composable
fun PrevNextPager(
    isPrevEnabled: Boolean,
    isNextEnabled: Boolean,
    onPrevClick: () -> Unit,
    onNextClick: () -> Unit,
) {
    val selectedColor = Color.Black
    // Remembered so the same source survives recomposition; the clickable on the left half feeds
    // it, and its pressed state is read through collectIsPressedAsStateForElink.
    val prevInteractionSource = remember { MutableInteractionSource() }
    val isPrevPressed by prevInteractionSource.collectIsPressedAsStateForElink()
    // The pressed fill also requires the enabled flag, so a disabled half stays white.
    val prevBgWhenTouch = if (isPrevPressed && isPrevEnabled) selectedColor else Color.White

    val nextInteractionSource = remember { MutableInteractionSource() }
    val isNextPressed by nextInteractionSource.collectIsPressedAsStateForElink()
    val nextBgWhenTouch = if (isNextPressed && isNextEnabled) selectedColor else Color.White

    val unSelectColor = Color.Black.copy(alpha = 0.5f)
    val largeDevice = isLargeDevice(ModuleContext.app.context)
    // Width is 148 dp on large devices and 128 dp otherwise, giving halves of 74 or 64 dp; both
    // totals are even, so the integer division loses nothing.
    val pagerWidth = if (largeDevice) 148 else 128
    val pagerHalfWidth = (pagerWidth / 2).dp
    // Height is 46 or 40 dp, so the halved radius below is 23 or 20 dp and each end of the pager
    // becomes a full semicircle.
    val pagerHeight = if (largeDevice) 46 else 40
    // Outer corners are rounded with half the pager height
    val pagerHalfHeight = pagerHeight.dp / 2
    val signSize = 16
    val borderWidth = 1.dp

    // Each child half is exactly half this box's width and is aligned to the start or end, so the
    // two halves meet in the centre, where the divider sits on top.
    Box(
        modifier = Modifier
            .width(pagerWidth.dp)
            .height(pagerHeight.dp)
    ) {
        // Stroke takes pixels, so the 2 dp line width is converted once with the current density.
        val lineWidth = with(LocalDensity.current) { 2.dp.toPx() }
        // 左
        Box(modifier = Modifier
            .width(pagerHalfWidth)
            .fillMaxHeight()
            .clip(shape = RoundedCornerShape(
                topStart = pagerHalfHeight,
                topEnd = 0.dp,
                bottomStart = pagerHalfHeight,
                bottomEnd = 0.dp
            ))
            .border(
                borderWidth,
                if (isPrevEnabled) selectedColor else unSelectColor,
                shape = PagerLeftBorderPathShape()
            )
            .align(Alignment.CenterStart)
            .background(color = prevBgWhenTouch)
            .clickable(
                interactionSource = prevInteractionSource,
                indication = null,
                enabled = isPrevEnabled,
                onClick = { onPrevClick() }
            )
        ) {
            Canvas(
                modifier = Modifier
                    .width(signSize.dp)
                    .height(7.dp)
                    .align(Alignment.Center)
            ) {
                val path = Path()
                // The left half draws a chevron pointing up: from bottom-left to top-centre to
                // bottom-right of the 16 by 7 dp canvas.
                path.moveTo(0f, size.height)
                path.lineTo(size.width / 2, 0f)
                path.lineTo(size.width, size.height)
                // Colour precedence: white while pressed and enabled (against the black fill),
                // black when enabled, and half-alpha black when disabled.
                drawPath(
                   path = path,
                   color = if (isPrevPressed && isPrevEnabled) Color.White else if (isPrevEnabled) selectedColor else unSelectColor,
                   style = Stroke(width = lineWidth)
                )
            }
        }
        // 右
        Box(modifier = Modifier
            .width(pagerHalfWidth)
            .fillMaxHeight()
            .clip(shape = RoundedCornerShape(
                topStart = 0.dp,
                topEnd = pagerHalfHeight,
                bottomStart = 0.dp,
                bottomEnd = pagerHalfHeight
            ))
            .border(
                borderWidth,
                if (isNextEnabled) selectedColor else unSelectColor,
                shape = PagerRightBorderPathShape()
            )
            .align(Alignment.CenterEnd)
            .background(color = nextBgWhenTouch)
            .clickable(
                interactionSource = nextInteractionSource,
                indication = null,
                enabled = isNextEnabled,
                onClick = { onNextClick() }
            )
        ) {
            Canvas(
                modifier = Modifier
                    .width(signSize.dp)
                    .height(7.dp)
                    .align(Alignment.Center)
            ) {
                val path = Path()
                // The right half mirrors the left, with a chevron pointing down: from top-left to
                // bottom-centre to top-right.
                path.moveTo(0f, 0f)
                path.lineTo(size.width / 2, size.height)
                path.lineTo(size.width, 0f)
                drawPath(
                    path = path,
                    color = if (isNextPressed && isNextEnabled) Color.White else if (isNextEnabled) selectedColor else unSelectColor,
                    style = Stroke(width = lineWidth)
                )
            }
        }
        // 中间
        Box(modifier = Modifier
            .width(1.dp)
            .fillMaxHeight()
            .align(Alignment.Center)
            .background(
                color = if (isPrevEnabled || isNextEnabled) Color.Black else {
                    // The divider is black while either button is enabled; the resource colour is
                    // used only when both are disabled.
                    colorResource(id = R.color.divider)
                }
            )
        )
    }
}
