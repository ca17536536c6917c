package com.tencent.calvaza.compose

import androidx.compose.ui.unit.Dp

// 屏幕尺寸
data class ScreenSize(
    val type: ScreenType,
    val width: Dp,
    val height: Dp,
)
