/*
 * Holds a single WRSearchBar with the hint "WRSearchBar", added to this layout at full width and
 * wrap-content height.
 */
package com.tencent.calvaza.ui.base

import android.content.Context

import com.tencent.calvaza.ui.WRSearchBar
import com.tencent.calvaza.ui._WRLinearLayout

import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class WRSearchBarDemoView(context: Context) : _WRLinearLayout(context), DemoViewInf {
    init {
        addView(WRSearchBar(context).apply {
            setHint("WRSearchBar")
        }, matchParent, wrapContent)
    }
}
