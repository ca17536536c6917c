/*
 * Shows text in a Compose layout through a custom Android TextView. The Int overload converts the
 * size and delegates to the Float one.
 */
package com.tencent.calvaza.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import com.tencent.calvaza.ui.typeface.textview.SiYuanSongTiHeavyTextView

@Composable
fun SiYuanSongTiHeavyText(text: String, modifier: Modifier, fontSize: Float, color: Int) {
    // The factory builds the view once, and update reapplies text, size (which the TextView setter
    // reads as sp) and ARGB color whenever these inputs change.
    AndroidView(factory = {
        SiYuanSongTiHeavyTextView(it)
    }, modifier = modifier, update = {
        it.text = text
        it.textSize = fontSize
        it.setTextColor(color)
    })
}

/** The same text with a whole-number size (as FontSizeManager.toFontSize gives for whole sizes). */
@Composable
fun SiYuanSongTiHeavyText(text: String, modifier: Modifier, fontSize: Int, color: Int) {
    SiYuanSongTiHeavyText(text, modifier, fontSize.toFloat(), color)
}
