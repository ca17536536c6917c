/*
 * Builds one row of the bookshelf search results for an author. On the left is a 44dp dark circle
 * holding a single white character. To its right, a name line and a description line are stacked.
 * The init block creates these children and wires their constraints once. After that, render only
 * sets their text and visibility, so the same instance can be filled again with other data.
 */
package com.tencent.calvaza.bookshelfsearch.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView

class SearchAuthorItem(context: Context): _QMUIConstraintLayout(context) {
    private val nameView: WRTextView
    private val descView: WRTextView
    private lateinit var coverView: WRTextView

    init {
        setBackground(ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable))
        // This id is reused below: the name and description lines constrain their left edge to it.
        val groupId = QMUIViewHelper.generateViewId()
        var group = _QMUIConstraintLayout(context)
        group.id = groupId
        group.clipChildren = false
        // A corner radius of 100dp on a 44dp square is far more than half its side, so the group
        // is clipped to a circle.
        group.radius = group.dip(100)
        group.setBackgroundColor(ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.config_color_50_pure_black))
        coverView = group.addTextView {
            textSize = 22f
            maxLines = 1
            setTextColor(Color.WHITE)
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
            typeface = FontRepo.getTypefaceIfReady("SourceHanSerifCN-Bold.otf")
            gravity = Gravity.CENTER
        }.lparams(wrapContent, wrapContent) {
            // The letter is centred in the circle on all four sides, and the 1dp bottom margin
            // raises it slightly.
            alignParent4()
            bottomMargin = dip(1)
        }
        addView(group)
        // The size and constraints are set after addView, once the group has a parent, so the
        // lparams can apply: 44x44dp, vertically centred, with 8dp of space above and below.
        group.lparams(dip(44), dip(44)) {
            alignParentVer()
            leftToLeft = constraintParentId
            topMargin = dip(8)
            bottomMargin = dip(8)
            constrainedWidth = true
        }
        val nameViewId = View.generateViewId()
        nameView = addTextView {
            id = View.generateViewId()
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            typeface = Typeface.DEFAULT_BOLD
            with(FontSizeManager) {
                fontAdaptive {
                    textSize = toFontSize(16f)
                }
            }
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            pressSpannableStringAutomatically = true
        }.lparams(wrapContent, wrapContent) {
            leftToRight = groupId
            rightToRight = constraintParentId
            topToTop = constraintParentId
            bottomToTop = nameViewId
            // A packed chain keeps name and description together as one block, centred vertically
            // in the row.
            verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
            leftMargin = dip(12)
            // A zero bias with constrainedWidth keeps long text left-aligned and ellipsized within
            // the space between the circle and the parent's right edge, so it does not overflow.
            horizontalBias = 0f
            constrainedWidth = true
        }
        descView = addTextView {
            id = nameViewId
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            with(FontSizeManager) {
                fontAdaptive {
                    textSize = toFontSize(12f)
                }
            }
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            pressSpannableStringAutomatically = true
        }.lparams(wrapContent, wrapContent) {
            topToBottom = nameView.id
            bottomToBottom = constraintParentId
            // The description lines up with the name's left edge, so it shares the 12dp gap from
            // the circle.
            leftToLeft = nameView.id
            rightToRight = constraintParentId
            horizontalBias = 0f
            constrainedWidth = true
            topMargin = dip(1)
        }
    }

    fun render(name: String, desc: String) {
        nameView.text = name
        // An empty string makes its line GONE. The chain then holds only the other line and
        // centres that one line vertically.
        nameView.visibility = if (name.length > 0) View.VISIBLE else View.GONE
        descView.text = desc
        descView.visibility = if (desc.length > 0) View.VISIBLE else View.GONE
        // The circle shows the first letter or digit of the name. For example, "(Anon)" gives "A",
        // while a name with no letter or digit, such as "...", leaves the circle blank.
        coverView.text = name.firstOrNull { it.isLetterOrDigit() }?.toString() ?: ""
    }
}
