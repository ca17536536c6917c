package com.tencent.calvaza.ui.topbar

/**
 * Lets a nested layout's bottom view hold its own shadow.
 */
interface BottomPanelShadowInterface {
    // Getter functions, so that the View implementing this satisfies them with its own
    // getVisibility() and the nested layout's getContentHeight().
    fun getContentHeight(): Int
    fun getVisibility(): Int
    fun setTabShadow(show: Boolean)
}
