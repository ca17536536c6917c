// Stand-in for Anko's padding and margin setters called by their setter names (org.jetbrains.anko, not served): written from the project's callers.
@file:Suppress("unused")

package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup

fun View.setTopPadding(value: Int) {
    setPadding(paddingLeft, value, paddingRight, paddingBottom)
}

fun ViewGroup.MarginLayoutParams.setVerticalMargin(value: Int) {
    topMargin = value
    bottomMargin = value
}
