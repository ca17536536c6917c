/*
 * Shows a single WRSearchBar at full width, with placeholder hint text set on its edit field.
 */
package com.tencent.calvaza.ui.base

import android.content.Context

import com.tencent.calvaza.ui.WRSearchBar
import com.tencent.calvaza.ui._WRLinearLayout

class SearchBarDemoView(context: Context) : _WRLinearLayout(context), DemoViewInf {

    init {
        val searchBar = WRSearchBar(context)
        searchBar.editText.hint = "SearchBar"
        addView(searchBar, -1, -2)
    }
}
