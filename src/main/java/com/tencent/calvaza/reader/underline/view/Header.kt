/*
 * Renders a bold chapter heading for a RangedBestMarkContent, with padding at the start, end and
 * top.
 */
package com.tencent.calvaza.reader.underline.view

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent

@Composable
fun header(
    data: RangedBestMarkContent
) {
    // The heading puts chapterIdx between 第 and 章, then a space and the title, so index 3 with
    // title T gives 第3章 T; the 17f base size is scaled by FontSizeManager using the current
    // LocalFontSize.
    Text(
        text = "第${data.chapterIdx}章 ${data.title}",
        modifier = Modifier.padding(start = 20.dp, end = 20.dp, top = 10.dp),
        fontSize = FontSizeManager.toFontSize(17f, LocalFontSize.current).sp,
        fontWeight = FontWeight.Bold
    )
}
