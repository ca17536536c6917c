package com.tencent.calvaza.ui.topbar

/**
 * The topbar package's name for [com.tencent.calvaza.ui.TopBarTintInf]: a top bar child that takes
 * the bar's tint and title colours.
 */
interface TopBarTintInf : com.tencent.calvaza.ui.TopBarTintInf
