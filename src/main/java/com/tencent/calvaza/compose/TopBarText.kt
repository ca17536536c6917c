/*
 * Renders a one-line, bold, centered black title for a top bar, with long text cut off by an
 * ellipsis; its size comes from FontSizeManager.toFontSize, which gets an integer resource and the
 * current LocalFontSize value.
 */
package com.tencent.calvaza.compose

import com.tencent.calvaza.R
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.calvaza.fontsize.FontSizeManager

@Composable
fun TopBarText(text: String) {
    // This is the base size read from resources; it is used only after passing through
    // FontSizeManager.toFontSize together with the local font-size level below.
    val modal = integerResource(id = R.integer.topbar_title_text_size)
    val integer = LocalFontSize.current
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(start = 0.dp, top = 12.dp, end = 0.dp, bottom = 9.dp),
        color = Color.Black,
        fontSize = FontSizeManager.toFontSize(modal, integer.toInt()).sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
}
