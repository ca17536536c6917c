/*
 * Shows a single WRSearchBar that fills the width, with a hint set on an EditText that Anko adds
 * to it.
 */
package com.tencent.calvaza.account.fragment

import android.content.Context
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.search.WRSearchBar
import org.jetbrains.anko.editText

class SearchBarDemoView(context: Context) : _QMUILinearLayout(context), DemoViewInf {
    init {
        WRSearchBar(context).apply {
            editText().hint = "SearchBar"
        }.also { addView(it, -1, -2) }
    }
}
