package com.tencent.calvaza.store.fragment

import android.view.ViewManager
import com.qmuiteam.qmui.widget.QMUITabSegment
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Builds the rank list's tab bar (the QMUITabSegment with the older tab API: text sizes, default
 * colours, typeface provider, tab clicks) against the parent's context, lets the caller configure
 * it, then attaches it, as the other Anko-style builders do.
 */
inline fun ViewManager.qmuiTabSegment(init: QMUITabSegment.() -> Unit): QMUITabSegment {
    val context = AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)
    val view = QMUITabSegment(context)
    view.init()
    AnkoInternals.addView(this, view)
    return view
}
