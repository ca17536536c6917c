/*
 * Shows the no-results message for a section search: a full-width, 64dp-tall container with a
 * centred, bold, grey title. The text is the section title followed by a fixed suffix. renderTitle
 * only replaces that text, and all styling is fixed once in init.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor

@SuppressLint("ViewConstructor")
internal class SectionSearchEmptyView(context: Context): _QMUIConstraintLayout(context) {

    /**
     * Assigned by the nested builder in init, so renderTitle works right after construction.
     */
    private lateinit var titleView: WRTextView

    fun renderTitle(title: CharSequence) {
        titleView.text = "${title}没有相关书籍"
    }

    init {
        val layout = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            titleView = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                // Up to two lines with an end ellipsis; gravity centres each line inside the
                // constrained width.
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                typeface = Typeface.DEFAULT_BOLD
                textColor = ContextCompat.getColor(context, R.color.config_color_50_pure_black)
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(15f)
                }
                gravity = Gravity.CENTER
            }.lparams {
                // Aligned to all four parent edges with 10dp side margins; constrainedWidth keeps
                // wrap-content text inside those margins instead of letting it overflow them.
                alignParent4()
                leftMargin = dip(10)
                rightMargin = dip(10)
                constrainedWidth = true
            }
        }

        // Full width and a fixed 64dp height, aligned to all four sides of this view.
        layout.lparams(matchParent, dip(64)) {
            alignParent4()
        }
    }

}
