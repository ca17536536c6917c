package com.tencent.calvaza.ds.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.util.isSmallDevice

@Composable
fun ScaleLineForSpeed(modifier: Modifier, index: Int) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // Converted to dp so it can be combined with the dp margins.
    val screenWidth = with(density) { QMUIDisplayHelper.getScreenWidth(context).toDp() }
    val margin = when {
        isSmallDevice(context) -> 34.dp
        else -> 68.dp
    }
    // Screen width minus the side margins and paddings, split into three segments
    val scaleSpptLineWidth = (screenWidth - ((margin * 2f + 24.dp * 2f) + 19.dp * 2f)) / 3f
    // Only the first segment is shifted by 19dp, matching the 19dp * 2 taken off the width.
    val startPadding = if (index == 0) 19.dp else 0.dp
    // Tick spacing is a fifth of a segment. For a 360dp screen with the 68dp margin, the segment
    // is (360 - (136 + 48 + 38)) / 3 = 46dp, so ticks fall at 9.2, 18.4 and 27.6dp.
    val subScaleIndex = scaleSpptLineWidth / 5f

    Box(
        modifier
            .padding(start = startPadding)
            .width(scaleSpptLineWidth),
        Alignment.TopStart) {

        for (i in 0 until 5) {
            // The centre tick (i == 2) uses type 2; the others use type 1.
            val type = if (i == 2) 2 else 1
            // Only interior positions 1 to 3 get a tick; positions 0 and 4 are the segment ends.
            if (i in 1..3) {
                val subModifier = Modifier
                    .padding(start = subScaleIndex * i)
                    .fillMaxHeight()
                DrawScaleLine(subModifier, type)
            }
        }
    }
}

@Composable
fun SpeedBackgroundLayer(horPadding: Dp = 19.dp) {

    // background
    Box(modifier = Modifier.fillMaxSize()) {

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            for (i in 0 until 3) {
                val start = when (i) {
                    0 -> 45.dp
                    1 -> 45.dp
                    2 -> 40.dp
                    else -> 0.dp
                }
            }
        }

        // slowly/fast text
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Converting 13dp to sp keeps the label at 13dp regardless of the font scale.
            val density = LocalDensity.current
            Text(
                text = "慢",
                modifier = Modifier.padding(start = horPadding),
                color = Color.Black,
                fontSize = with(density) { 13.dp.toSp() },
                fontWeight = FontWeight.Bold
            )
            // Fills the remaining width, pushing the second label to the end edge.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "快",
                modifier = Modifier.padding(end = horPadding),
                color = Color.Black,
                fontSize = with(density) { 13.dp.toSp() },
                fontWeight = FontWeight.Bold
            )
        }
    }
}
