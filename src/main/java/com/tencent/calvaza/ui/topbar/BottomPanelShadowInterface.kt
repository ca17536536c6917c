package com.tencent.calvaza.ui.topbar

/**
 * Lets a nested layout's bottom view hold its own shadow.
 */
interface BottomPanelShadowInterface {
    val contentHeight: Int
    val visibility: Int
    fun setTabShadow(show: Boolean)
}
