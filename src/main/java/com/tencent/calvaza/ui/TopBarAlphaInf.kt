package com.tencent.calvaza.ui

/**
 * A top bar whose divider, shadow and background fade in as the content under it scrolls
 * (TopBarShadowHelper drives it with the scroll offset and its begin/target offsets).
 */
interface TopBarAlphaInf {
    fun setDividerAndShadowAlpha(alpha: Int)

    fun computeAndSetDividerAndShadowAlpha(currentOffset: Int, beginOffset: Int, targetOffset: Int)

    fun setBackgroundAlpha(alpha: Int)

    fun computeAndSetBackgroundAlpha(currentOffset: Int, beginOffset: Int, targetOffset: Int)
}
