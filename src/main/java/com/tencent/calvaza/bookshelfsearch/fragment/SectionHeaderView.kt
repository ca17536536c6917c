/*
 * Builds a section title row: one bold line of black text on white that fills the row's width and
 * ends in an ellipsis when it is too long. Callers set the text and the first-section flag through
 * updateTitle, which changes only the text and the title's top margin.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import androidx.constraintlayout.widget.ConstraintLayout
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.modifyConstraintLayoutParam
import org.jetbrains.anko.textColor

internal class SectionHeaderView(context: Context): QMUIConstraintLayout(context) {
    private val titleView: WRTextView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        gravity = Gravity.CENTER_VERTICAL
        backgroundColor = Color.WHITE
        textColor = Color.BLACK
        typeface = Typeface.DEFAULT_BOLD
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        // The 4dp bottom padding adds space under the text inside the white background, so the row
        // is taller than the text alone.
        setPadding(0, 0, 0, dip(4))

        FontSizeManager.fontAdaptive(this) {
            setTextSize(FontSizeManager.toFontSize(14f))
        }
    }

    init {
        val topBar = ConstraintLayout.LayoutParams(matchParent, wrapContent)
        topBar.alignParent4()
        addView(titleView, topBar)
    }

    /**
     * The first section gets a 10dp top margin and every other one gets 0. Both branches set the
     * margin, so a view that moves from first to non-first position drops the earlier 10dp instead
     * of keeping it.
     */
    fun updateTitle(content: CharSequence, first: Boolean) {
        titleView.text = content
        if (first) {
            titleView.modifyConstraintLayoutParam {
                topMargin = dip(10)
            }
        } else {
            titleView.modifyConstraintLayoutParam {
                topMargin = dip(0)
            }
        }
    }
}
