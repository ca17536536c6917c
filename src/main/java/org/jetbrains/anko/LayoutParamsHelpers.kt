/*
 * Extension helpers that change a view's layout params in place and then assign them back so the
 * change takes effect. Each modify function casts the current params to one type. It runs the
 * block only when that cast succeeds, and otherwise does nothing. The margin setters write a value
 * only when it differs from the current one.
 */
package org.jetbrains.anko

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout

inline fun View.modifyConstraintLayoutParam(block: ConstraintLayout.LayoutParams.() -> Unit) {
    val params = layoutParams as? ConstraintLayout.LayoutParams
    if (params != null) {
        block(params)
        // Assigning the same object back makes the view request a new layout, which changing the
        // fields alone does not.
        layoutParams = params
    }
}

inline fun View.modifyFrameLayoutParams(block: FrameLayout.LayoutParams.() -> Unit) {
    val params = layoutParams as? FrameLayout.LayoutParams
    if (params != null) {
        block(params)
        layoutParams = params
    }
}

inline fun View.modifyLinearLayoutParams(block: LinearLayout.LayoutParams.() -> Unit) {
    val params = layoutParams as? LinearLayout.LayoutParams
    if (params != null) {
        block(params)
        layoutParams = params
    }
}

inline fun View.modifyViewGroupLayoutParams(block: ViewGroup.LayoutParams.() -> Unit) {
    // Every params type extends ViewGroup.LayoutParams, so this cast fails only when layoutParams
    // is null.
    val params = layoutParams as? ViewGroup.LayoutParams
    if (params != null) {
        block(params)
        layoutParams = params
    }
}

// Returns true only when the margin actually changed.
fun View.setBottomMargin(bottomMargin: Int): Boolean {
    val lp = layoutParams
    // Null params, or params without margins, fall through to false.
    if (lp is ViewGroup.MarginLayoutParams) {
        // Equal values are skipped to avoid a needless relayout; for example, current 8 and
        // requested 8 returns false.
        if (lp.bottomMargin != bottomMargin) {
            lp.bottomMargin = bottomMargin
            layoutParams = lp
            return true
        }
    }
    return false
}

// Returns true only when the margin actually changed.
fun View.setLeftMargin(leftMargin: Int): Boolean {
    val lp = layoutParams
    if (lp is ViewGroup.MarginLayoutParams) {
        if (lp.leftMargin != leftMargin) {
            lp.leftMargin = leftMargin
            layoutParams = lp
            return true
        }
    }
    return false
}

// Returns true only when the margin actually changed.
fun View.setTopMargin(topMargin: Int): Boolean {
    val lp = layoutParams
    if (lp is ViewGroup.MarginLayoutParams) {
        if (lp.topMargin != topMargin) {
            lp.topMargin = topMargin
            layoutParams = lp
            return true
        }
    }
    return false
}
