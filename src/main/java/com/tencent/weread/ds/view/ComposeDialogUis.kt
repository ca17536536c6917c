package com.tencent.weread.ds.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.tencent.weread.qr.R

const val SPLIT_TYPE_NONE = 0
const val SPLIT_TYPE_SHORT = 1
const val SPLIT_TYPE_LONG = 2
const val SPLIT_TYPE_SHORT_RIGHT = 3

const val TIMED_OFF_CURRENT_FINISH = 1
const val TIMED_OFF_CURRENT_FINISH_INDEX = -2
const val TIMED_OFF_NONE_INDEX = 0
const val TIMED_OFF_PROGRESS = 90
const val TIMED_OFF_START_INDEX = 0
const val TIMED_OFF_STEP = 1
const val TIMED_OFF_TYPE_DEFAULT = 0
const val TIMED_OFF_WORDING_STEP = 30

@Composable
private fun BottomButton(
    modifier: Modifier = Modifier,
    title: String,
    subTitle: String,
    enable: Boolean,
    isPressed: State<Boolean>
) {
    Column(modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally) {
        // Sizes are converted from dp through LocalDensity, which divides by the font scale, so
        // the text keeps a fixed size whatever the user's font scale.
        Text(text =  title, fontSize = with(LocalDensity.current) { 14.dp.toSp() }, fontWeight = FontWeight.Bold,
            lineHeight = with(LocalDensity.current) { 20.dp.toSp() },
            color = if (isPressed.value) Color.White else Color.Black,
            modifier = Modifier.padding(top = 7.dp)
        )
        // An empty subtitle adds no view and no bottom padding, leaving only the title's top
        // padding.
        if (subTitle.isNotEmpty()) {
            Text(text =  subTitle, fontSize = with(LocalDensity.current) { 10.dp.toSp() }, fontWeight = FontWeight.Bold,
                lineHeight = with(LocalDensity.current) { 12.dp.toSp() },
                color = if (isPressed.value) Color.White else colorResource(id = R.color.config_color_gray_4),
                modifier = Modifier.padding(bottom = 7.dp)
            )
        }
    }
}

/**
 * 通用刻度线
 */
@Composable
fun DrawScaleLine(
    modifier: Modifier,
    splitType: Int,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .width(1.dp)
                .height(if (splitType == SPLIT_TYPE_LONG) 10.dp else 6.dp)
                .background(color = colorResource(id = R.color.config_color_25_pure_black))
                .align(Alignment.Center)
        )
    }
}

// Each proxy item draws two time-off items, the second shifted by half the item width.
@Composable
fun ProxyTimeOffItem(
    index: Int,
    current: Boolean,
    start: Dp,
    thumbSize: Dp,
    isForeground: Boolean,
    itemWidth: Dp
) {

    // lineHeight is half of itemWidth, so the second start equals start + itemWidth / 2; for
    // example, itemWidth 20.dp at start 0.dp places it at 10.dp.
    val lineHeight = itemWidth / 2
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        // Proxy index n covers items 2n and 2n + 1 (index 3 gives 6 and 7), so neighbouring
        // proxies neither overlap nor skip an index.
        TimeOffItem(index = (index * 2), current, start, thumbSize, isForeground)
        TimeOffItem(index = (index * 2 + 1), current, (start + itemWidth - lineHeight), thumbSize, isForeground)
    }
}
