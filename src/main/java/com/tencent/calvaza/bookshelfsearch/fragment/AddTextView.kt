package com.tencent.calvaza.bookshelfsearch.fragment

import android.view.ViewGroup
import com.tencent.calvaza.ui.base.WRTextView

/**
 * Anko-style builder of the shelf search rows: makes a WRTextView in this group's context, runs
 * init on it, adds it as the last child and returns it, so a caller may chain lparams after it.
 */
inline fun ViewGroup.addTextView(init: WRTextView.() -> Unit): WRTextView {
    val view = WRTextView(context)
    view.init()
    addView(view)
    return view
}
