/*
 * Builds a button from a constraint layout that holds an icon beside bold single-line text, with
 * padding, border and background all set in the constructor. Both children copy the button's
 * drawable state, so their state-based colors follow the parent when it is pressed or selected. On
 * each measure, the corner radius is reset to half the height from the measure spec, which rounds
 * the ends fully. An Anko-style extension lets the button be declared inside view-builder blocks.
 */
package com.tencent.calvaza.systemsetting.view

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.ViewManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.getConstraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.systemsetting.R
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.imageView
import org.jetbrains.anko.lines

class ImageTextButton(context: Context) : _QMUIConstraintLayout(context) {
    val imageView: ImageView
    val textView: WRTextView

    init {
        setPadding(dip(90), dip(12), dip(90), dip(12))
        setBorderWidth(dimen(R.dimen.button_border_width))
        setBorderColor(ContextCompat.getColor(context, R.color.border_color))
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        // Both ids are generated before either child is added, because each child's constraints
        // refer to the other's id.
        val imageViewId = QMUIViewHelper.generateViewId()
        val textViewId = QMUIViewHelper.generateViewId()
        // Icon and text form a packed horizontal chain centered in the button
        imageView = imageView {
            id = imageViewId
            isDuplicateParentStateEnabled = true
        }.lparams {
            alignParentVer()
            leftToLeft = getConstraintParentId()
            // The icon's right edge points at the text and the text's left edge points at the
            // icon, and this two-way link is what ConstraintLayout needs to treat them as a chain.
            rightToLeft = textViewId
            rightMargin = dip(6)
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        }
        textView = ankoView({ WRTextView(it) }, 0) {
            id = textViewId
            typeface = Typeface.DEFAULT_BOLD
            lines = 1
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            isDuplicateParentStateEnabled = true
            ellipsize = TextUtils.TruncateAt.END
        }.lparams {
            alignParentVer()
            leftToRight = imageViewId
            rightToRight = getConstraintParentId()
            horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This uses the spec size rather than the measured height, so an exact 48px spec gives a
        // radius of 24; the comparison skips the assignment when the radius is unchanged.
        if (radius != MeasureSpec.getSize(heightMeasureSpec) / 2) {
            radius = MeasureSpec.getSize(heightMeasureSpec) / 2
        }
    }
}

/**
 * ankoView builds the button with theme 0, runs init on it, and then adds it to the receiving
 * ViewManager.
 */
inline fun ViewManager.imageTextButton(init: ImageTextButton.() -> Unit): ImageTextButton {
    return ankoView({ ImageTextButton(it) }, 0, init)
}
