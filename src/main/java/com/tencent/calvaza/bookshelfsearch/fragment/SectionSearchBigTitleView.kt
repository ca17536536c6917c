/*
 * Builds a search header row: an inner constraint container, 48dp tall, holding one bold
 * single-line title and a bottom divider. renderTitle fills the title from a template that
 * combines the section title and the search keyword. It then sets the container's top margin: 0dp
 * when the title equals the fixed literal, 16dp for any other title. renderTitle relies on
 * titleView, which init assigns.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.modifyConstraintLayoutParam

@SuppressLint("ViewConstructor")
internal class SectionSearchBigTitleView(context: Context): _QMUIConstraintLayout(context) {

    /**
     * lateinit because it is assigned inside the nested ankoView builder in init, not at
     * declaration.
     */
    private lateinit var titleView: WRTextView

    private val rootContainer: QMUIConstraintLayout

    fun renderTitle(title: CharSequence, searchKeyword: String) {
        titleView.text = "在${title}中搜索：$searchKeyword"
        // The margin is rewritten on every call, so reusing the view for another section resets
        // it; a title equal to the literal gives 0dp, any other title gives 16dp.
        if(title == "书架") {
            rootContainer.modifyConstraintLayoutParam {
                topMargin = dip(0)
            }
        }else {
            rootContainer.modifyConstraintLayoutParam {
                topMargin = dip(16)
            }
        }
    }

    init {
        rootContainer = ankoView({ _QMUIConstraintLayout(it) }, 0) {
            // Pinned to the parent's left and centred vertically; one line with an end ellipsis,
            // so a long keyword is cut instead of wrapping.
            titleView = ankoView({ WRTextView(it) }, 0) {
                id = QMUIViewHelper.generateViewId()
                maxLines = 1
                ellipsize = TextUtils.TruncateAt.END
                typeface = Typeface.DEFAULT_BOLD
                FontSizeManager.fontAdaptive(this) {
                    textSize = FontSizeManager.toFontSize(17f)
                }
            }.lparams {
                leftToLeft = constraintParentId
                alignParentVer()
            }
        }
        // Only a bottom divider is drawn, 1dp thick with zero insets at both ends.
        rootContainer.onlyShowBottomDivider(0,0,rootContainer.dip(1), ContextCompat.getColor(context, R.color.config_color_25_pure_black))

        // Runs after the builder block: full width, 48dp tall, aligned to all four sides of this
        // view, with 18dp below.
        rootContainer.lparams(matchParent, dip(48)) {
            alignParent4()
            bottomMargin = dip(18)
        }
    }

}
