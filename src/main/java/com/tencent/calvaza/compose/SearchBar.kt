/*
 * Draws a pill-shaped, tappable row that looks like a search field but takes no input. It loads a
 * hint word once through a suspend callback and shows it beside a search icon. A click hands the
 * current hint to the click callback, and pressing inverts the colors instead of showing a ripple.
 */
package com.tencent.calvaza.compose

import com.tencent.calvaza.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.calvaza.fontsize.FontSizeManager

@Composable
fun FakeSearchBar(hintFetcher: suspend () -> String, onClick: (String) -> Unit) {
    // This interaction source feeds both the clickable below and the pressed state here, so the
    // color swap follows touches on the row.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val backgroundColor = if (isPressed) Color.Black else Color.White
    // Starts empty, so a click before the fetch finishes passes an empty string to onClick.
    val hintWord = remember {
        mutableStateOf("");
    }
    // The constant key runs the fetch once when the bar enters composition. Recomposition does not
    // refetch, and a new hintFetcher lambda is ignored.
    LaunchedEffect(""){
        hintWord.value = hintFetcher.invoke()
    }
    // The outer 20/6 dp padding comes before clip and clickable, so that margin is neither drawn
    // nor tappable. Clipping before background keeps the pressed black fill inside the circle, and
    // indication = null removes the ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 6.dp)
            .clip(CircleShape)
            .border(
                width = 1.dp,
                color = colorResource(id = R.color.border_color),
                shape = CircleShape
            )
            .clickable(interactionSource = interactionSource,
                indication = null,
                onClick = { onClick(hintWord.value) }
            )
            .background(color = backgroundColor)
            .height(48.dp)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val screenSize = LocalScreenSize.current
        // Screen types other than Large and Small fall back to the default icon.
        val resId = when (screenSize.type) {
            ScreenType.Large -> R.drawable.icon_search_large
            ScreenType.Small -> R.drawable.icon_search_small
            else -> R.drawable.icon_search
        }
        Image(
            painter = painterResource(id = resId),
            contentDescription = "搜索",
            colorFilter = ColorFilter.tint(if (isPressed) Color.White else Color.Black)
        )
        // The base size of 16 goes through FontSizeManager.toFontSize with the current
        // LocalFontSize, and the result is used as sp.
        Text(
            text = hintWord.value,
            modifier = Modifier.padding(start = 8.dp),
            color = colorResource(
                id = if (isPressed) R.color.white_8 else R.color.black_8
            ),
            fontSize = FontSizeManager.toFontSize(16, LocalFontSize.current).sp,
            fontWeight = FontWeight.Bold
        )
    }
}
