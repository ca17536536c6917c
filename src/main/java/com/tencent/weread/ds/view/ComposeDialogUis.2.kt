package com.tencent.weread.ds.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tencent.weread.qr.R

// Draws one speed tick: a speed label on every tenth tick after the first and before the last
// block of ten, and a short marker bar on ticks whose last digit is 3, 5 or 7.
@Composable
fun SpeedItem(index: Int, current: Boolean, start: Dp, thumbSize: Dp, itemWidth: Dp, tickCount: Int) {
    val currentDensity = LocalDensity.current
    Box(Modifier.fillMaxSize().padding(start = start)) {
        val text = buildAnnotatedString {
            // Labels go only on multiples of ten below the last full block. For example, with
            // tickCount 35, labels appear at 10 and 20, but not at 0 or 30.
            if (index > 0 &&
                (index / 10) < (tickCount / 10) &&
                index % 10 == 0
            ) {
                appendSpeed(index) { with(currentDensity) { it.toSp() } }
            } else {
                append("")
            }
        }
        // Marker kind: 1 at x.3, 2 (taller) at x.5, 3 at x.7, 0 for no marker
        val mode = if (index % 10 == 3) 1 else if (index % 10 == 5) 2 else if (index % 10 == 7) 3 else 0
        Box(Modifier.width(thumbSize).fillMaxHeight(), contentAlignment = Alignment.Center) {
            // The else branch leaves the text empty, so unlabelled ticks emit no Text node at all.
            if (text.isNotEmpty()) {
                Text(
                    modifier = Modifier.padding(horizontal = 5.dp),
                    text = text,
                    color = Color.Black,
                    fontSize = with(LocalDensity.current) { 16.dp.toSp() },
                    fontWeight = FontWeight.Bold,
                    lineHeight = with(LocalDensity.current) { 19.dp.toSp() },
                    textAlign = TextAlign.Center,
                )
            }
            if (mode != 0) {
                // The start padding widens this centred box, so the 1dp bar lands half the padding
                // right of the thumb centre. With itemWidth 40dp, an x.5 tick gets 20dp of
                // padding, putting the bar about 10dp off centre.
                Box(
                    Modifier
                        .padding(
                            start =
                                when (mode) {
                                    3 -> {
                                        itemWidth * 0.75f
                                    }
                                    1 -> {
                                        itemWidth * 0.25f
                                    }
                                    else -> {
                                        itemWidth / 2
                                    }
                                }
                        )
                        .width(1.dp)
                        .height(
                            if (mode == 2) {
                                10.dp
                            } else {
                                6.dp
                            }
                        )
                        .background(
                            color = colorResource(R.color.config_color_25_pure_black),
                        )
                        .align(Alignment.Center)
                )
            }
        }
    }
}
