/*
 * Builds the top header of a review detail screen, with a bold title of up to three lines above a
 * small row holding a rounded avatar and a one-line name. The title and the avatar row are stacked
 * in a vertical LinearLayout, which is pinned to the top of this ConstraintLayout with 32dp
 * margins on both sides. Callers fill titleView, avatarView and nameView directly after
 * construction. Window-inset callbacks are passed on to QMUIWindowInsetHelper's default handling.
 */
package com.tencent.calvaza.home.storyFeed.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextUtils
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import com.qmuiteam.qmui.kotlin.alignViewVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dimen
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.util.QMUIWindowInsetHelper
import com.qmuiteam.qmui.widget.IWindowInsetLayout
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.tencent.qbar.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.qqface.WRQQFaceView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class ReviewDetailTopControllerHeaderView(context: Context) : _QMUIConstraintLayout(context), IWindowInsetLayout {

    /**
     * This is a var, but init adds whatever instance it holds at construction time, so assigning a
     * new view later does not change what is shown.
     */
    var titleView = WRQQFaceView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = 22f
        setTextColor(Color.BLACK)
        // Text stops at three lines with 2dp of extra line spacing, and anything past the third
        // line is cut with an end ellipsis.
        lineSpace = dip(2)
        maxLine = 3
        ellipsize = TextUtils.TruncateAt.END
        typeface = Typeface.DEFAULT_BOLD
    }
    val avatarView = QMUIRadiusImageView2(context).apply {
        id = QMUIViewHelper.generateViewId()
        borderWidth = 1
        borderColor = ContextCompat.getColor(context, R.color.divider)
        // The avatar is placed at 20x20dp, so a 10dp radius is half the side and turns the square
        // into a circle.
        radius = dip(10)
    }
    val nameView = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        textSize = 12F
        setTextColor(Color.BLACK)
        typeface = Typeface.DEFAULT_BOLD
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }
    /**
     * The initializer adds avatarView and nameView, so it relies on both properties already being
     * set; that is why it is declared after them.
     */
    private val mpBox = ConstraintLayout(context).apply {
        id = QMUIViewHelper.generateViewId()
        setPadding(0, dip(5), 0, dip(5))
        addView(avatarView, ConstraintLayout.LayoutParams(dip(20), dip(20)).apply {
            alignViewVer(constraintParentId)
            leftToLeft = constraintParentId
            topToTop = constraintParentId
        })
        // MATCH_CONSTRAINT plus constrainedWidth makes the name fill the space from 6dp right of
        // the avatar to the box's right edge, so a long name is ellipsized instead of spilling
        // over.
        addView(nameView, ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, wrapContent).apply {
            alignViewVer(avatarView.id)
            leftToRight = avatarView.id
            rightToRight = constraintParentId
            leftMargin = dip(6)
            constrainedWidth = true
        })
    }

    init {
        linearLayout {
            // Top padding is 38dp less the back-button size; for example, a 30dp button leaves
            // 8dp, which keeps the title clear of the top bar's button area.
            setPadding(0,
                    dip(38) - dimen(com.tencent.calvaza.eink.R.dimen.mp_back_button_size),
                    0,
                    dimen(com.tencent.calvaza.eink.R.dimen.review_detail_header_padding_bottom))
            orientation = LinearLayout.VERTICAL
            addView(titleView, ConstraintLayout.LayoutParams(matchParent, wrapContent))
            addView(mpBox, ConstraintLayout.LayoutParams(matchParent, wrapContent))
        }.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, wrapContent).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            horizontalMargin = dip(32)
        }
    }

    /**
     * Keeps the default behaviour; the two methods below supply the IWindowInsetLayout handling.
     */
    override fun fitSystemWindows(insets: Rect): Boolean {
        return super.fitSystemWindows(insets)
    }

    override fun applySystemWindowInsets19(insets: Rect): Boolean {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets19(this, insets)
    }

    override fun applySystemWindowInsets21(insets: WindowInsetsCompat): WindowInsetsCompat {
        return QMUIWindowInsetHelper.defaultApplySystemWindowInsets21(this, insets)
    }
}
