package com.tencent.calvaza.ui.topbar

/**
 * A top bar whose divider, background and title fade with the scroll of the content below it
 * (TopBarShadowHelper drives it).
 */
interface TopBarAlphaInf {
    fun setDividerAlpha(alpha: Int)

    /**
     * Sets the divider's alpha for the content's scroll offset and returns the alpha applied.
     */
    fun computeAndSetDividerAlpha(currentOffset: Int): Int

    fun setBackgroundAlpha(alpha: Int)

    fun alphaTitleView(alpha: Float)
}
