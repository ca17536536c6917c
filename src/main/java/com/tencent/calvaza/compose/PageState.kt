/*
 * Renders full-screen placeholder states for a page: an empty message, a loading message, and an
 * error message with a reload button. Each state centers its content in a Box that fills the
 * available space. Every text size passes through FontSizeManager.toFontSize with the current
 * localFontSize value, so these screens follow the chosen font scale. PageError hands its reFetch
 * lambda straight to PageReloadButton as the click handler.
 */
package com.tencent.calvaza.compose

import com.tencent.calvaza.R
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.networkutil.NetworkUtil

@Composable
fun PageEmpty(text: String = "暂无内容") {
    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = FontSizeManager.toFontSize(15, localFontSize.current).sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun PageError(reFetch: () -> Unit) {
    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The network check runs on each recomposition, so the message reflects connectivity
            // when the screen is drawn, not when the fetch failed.
            val errorTips = if (NetworkUtil.isNetworkConnected()) R.string.load_error else R.string.network_invalid
            Text(
                text = stringResource(id = errorTips),
                fontSize = FontSizeManager.toFontSize(16, localFontSize.current).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = FontSizeManager.toFontSize(24, localFontSize.current).sp
            )
            PageReloadButton(reFetch, Modifier.padding(top = 17.dp))
        }
    }
}

@Composable
fun PageLoading(text: String = stringResource(id = R.string.loading)) {
    Box(
        Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            fontSize = FontSizeManager.toFontSize(15, localFontSize.current).sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun PageReloadButton(reFetch: () -> Unit, modifier: Modifier) {
    // remember keeps one interaction source across recompositions, so the pressed state is not
    // lost mid-press.
    val source = remember { MutableInteractionSource() }
    // Reading the pressed state's value makes releasing the press recompose the button back to
    // white.
    val color = if (source.collectIsPressedAsStateForElink().value) {
        Color.Black
    } else {
        Color.White
    }
    val shape = RoundedCornerShape(8.dp)

    // Clip and border come before background, so the fill stays inside the rounded shape. Padding
    // comes after clickable, so the padded area also takes taps. With indication null, the colour
    // swap is the only press feedback.
    val newModifier = modifier
        .clip(shape)
        .border(1.dp, Color.Black, shape)
        .background(color)
        .clickable(
            interactionSource = source,
            indication = null,
            onClick = reFetch
        )
        .padding(horizontal = 51.dp, vertical = 9.dp)
    Box(newModifier, contentAlignment = Alignment.TopStart) {
        Text(
            text = "重新加载",
            fontSize = FontSizeManager.toFontSize(15, localFontSize.current).sp,
            fontWeight = FontWeight.Bold,
            lineHeight = FontSizeManager.toFontSize(22, localFontSize.current).sp
        )
    }
}
