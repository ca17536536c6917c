/*
 * Draws a single horizontal divider: an inner layout 1dp tall, filled with one fixed colour and
 * added to this view on construction.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.internals.AnkoInternals

internal class SectionNoMoreBottomView(context: Context) : _QMUIConstraintLayout(context) {
    init {
        AnkoInternals.addView(this, _QMUIConstraintLayout(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            backgroundColor = ContextCompat.getColor(context, R.color.config_color_25_pure_black)
            // The line spans the full width and is pinned to all four edges, with 20dp above and
            // 28dp below setting the spacing around it.
            layoutParams = ConstraintLayout.LayoutParams(matchParent, dip(1)).apply {
                alignParent4()
                topMargin = dip(20)
                bottomMargin = dip(28)
            }
        })
    }
}
