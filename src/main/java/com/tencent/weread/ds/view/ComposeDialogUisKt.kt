package com.tencent.weread.ds.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.tencent.weread.font.FontRepo
import com.tencent.weread.qr.R

@Composable
fun SpeedSliderThumb(speed: Float) {
    Box(modifier = Modifier
        .size(12.dp)
        .shadow(
            elevation = 8.dp,
            shape = RoundedCornerShape(50), clip = true)
    )

    // Clip and background follow the border, so the white fill keeps the same 20.dp corners under
    // the 2.dp outline.
    val modifier = Modifier
        .fillMaxSize()
        .border(
            width = 2.dp,
            color = Color.Black,
            shape = RoundedCornerShape(20.dp)
        )
        .clip(shape = RoundedCornerShape(20.dp))
        .background(Color.White)

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        val modifierSpeed = Modifier
            .padding(bottom = 1.dp)
        val speedText = PlaySpeed.formatSpeed(speed)
        Text(
            text = speedText,
            modifier = modifierSpeed,
            color = Color.Black,
            fontSize = with(LocalDensity.current) { 16.dp.toSp() },
            fontWeight = FontWeight.Bold,
            fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { font -> FontFamily(font) },
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun TimeOffItem(index: Int, current: Boolean, start: Dp, thumbSize: Dp, isForeground: Boolean) {
    val density = LocalDensity.current
    // Compose padding rejects negative values, so an item placed left of the track start is pinned
    // to the edge instead.
    val modifier = Modifier
        .fillMaxSize()
        .padding(
            start = if (start >= 0.dp) start else 0.dp,
            top = 0.dp,
            end = 0.dp,
            bottom = 0.dp
        )
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Two indexes per minute, truncating toward zero: index 5 gives minute 2, index -4 gives
        // minute -2, and odd indexes never get a label.
        val minute = index / 2

        val timeOffStr: AnnotatedString = buildAnnotatedString {
            if (index % 2 == 1) {
                append("")
            } else when (minute) {
                -2 -> {
                    append("播完\n本集")
                }
                in 1..90 -> {
                    // Only minutes 30, 60 and 90 (indexes 60, 120, 180) get a label, and none
                    // while in the foreground.
                    if (minute % 30 == 0 && !isForeground) {
                        appendTimedOff(minute, block = { with(density) { it.toSp() } })
                    } else {
                        append("")
                    }
                }
                else -> {
                    // Index 0 (minute 0) and any minute outside 1..90 other than -2 read as off.
                    append("关")
                }
            }
        }
        // Tick mark under the label: 2 = long, 1 = short, 0 = none
        val dsoOffset = when (index) {
            // Short ticks fall at minutes 7, 22, 37, 52, 67, 82.
            15, 45, 75, 105, 135, 165 -> 1
            // Long ticks fall at minutes 15, 45, 75, between the 30-minute labels.
            30, 90, 150 -> 2
            else -> 0
        }

        // Sizes are given in dp and converted, so labels ignore the system font scale.
        val timeOffStrSize: TextUnit = with(density) {
            when (index) {
                0 -> 13.dp
                1 -> 12.dp
                else -> 9.dp
            }.toSp()
        }

        // A thumb-wide column, so each label and tick centres under the thumb when it stops at
        // this item.
        Box(modifier = Modifier
            .width(thumbSize)
            .fillMaxHeight(), contentAlignment = Alignment.Center) {
            if (timeOffStr.isNotEmpty()) {
                Text(
                    text = timeOffStr,
                    modifier = Modifier,
                    color = Color.Black,
                    fontSize = timeOffStrSize,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
            if (dsoOffset != 0 && !isForeground && minute in 1..90) {
                Box(
                    modifier = Modifier
                        .width(1.dp)
                        .height(if (dsoOffset == 2) 10.dp else 6.dp)
                        .background(Color(R.color.config_color_25_pure_black))
                        .align(Alignment.Center),
                )
            }
        }
    }
}
