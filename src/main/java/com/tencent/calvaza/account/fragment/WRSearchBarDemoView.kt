/*
 * Wraps a single hinted WRSearchBar that fills the width (-1, MATCH_PARENT) and wraps its height
 * (-2, WRAP_CONTENT).
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.search.WRSearchBar

class WRSearchBarDemoView(context: Context) : _QMUILinearLayout(context), DemoViewInf {
    init {
        val searchBar = WRSearchBar(context)
        searchBar.setHint("WRSearchBar")
        addView(searchBar, -1, -2)
    }
}
