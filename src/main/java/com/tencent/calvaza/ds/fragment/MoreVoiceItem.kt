/*
 * Builds a fixed row view with a 32dp icon on the left, the bold one-line label "更多声音" in the
 * middle and a 16dp arrow on the right, on a 64dp minimum height with a drawable background. The
 * three child views are created in property initializers, which run after the superclass
 * constructor, so they can already use the view's context. Each constructor then adds them with
 * ConstraintLayout params. The label is anchored to the generated ids of the two icons, so it
 * always sits between them. All three constructors repeat the same layout code, so any change has
 * to be made in each of them.
 */
package com.tencent.calvaza.ds.fragment

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView

class MoreVoiceItem : QMUIConstraintLayout {
    /**
     * Gets a generated id so the label's leftToRight constraint can point at it.
     */
    private val iconView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        setImageResource(R.drawable.icon_anchor_more)
    }

    /**
     * Shows one line only, and longer text is cut with a trailing ellipsis once the label's width
     * is capped by its constraints.
     */
    private val name = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(ContextCompat.getColorStateList(context, com.tencent.qbar.R.color.eink_s_normal_text_color))
        text = "更多声音"
        setTypeface(Typeface.DEFAULT_BOLD)
        // The text size comes from FontSizeManager.toFontSize(16f) inside a fontAdaptive block
        // rather than from a fixed value.
        FontSizeManager.run {
            fontAdaptive {
                setTextSize(FontSizeManager.toFontSize(16f))
            }
        }
    }

    /**
     * This arrow sits at the right edge, and its generated id anchors the label's rightToLeft
     * constraint.
     */
    private val expandIcon = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
        setImageResource(R.drawable.icon_tips_arrow)
    }

    constructor(context: Context) : super(context) {
        minHeight = dip(64)
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        addView(
            iconView,
            ConstraintLayout.LayoutParams(
                dip(32),
                dip(32)
            ).apply {
                alignParentVer()
                leftToLeft = constraintParentId
                leftMargin = dip(24)
            }
        )
        addView(
            expandIcon,
            ConstraintLayout.LayoutParams(
                dip(16),
                dip(16)
            ).apply {
                alignParentVer()
                rightToRight = constraintParentId
                rightMargin = dip(24)
            }
        )
        addView(
            name,
            ConstraintLayout.LayoutParams(
                wrapContent,
                wrapContent
            ).apply {
                alignParentVer()
                // Without this, wrapContent would let long text grow past its constraints. With
                // it, the label is capped to the gap between the icons: a 360dp row leaves 360 -
                // (24+32+12+12+16+24) = 240dp for the text.
                constrainedWidth = true
                // Pins short text against the left icon instead of centring it between the two
                // icons.
                horizontalBias = 0f
                leftToRight = iconView.id
                rightToLeft = expandIcon.id
                leftMargin = dip(12)
                rightMargin = dip(12)
            }
        )
    }

    /**
     * Builds the same layout as the context-only constructor, and is the one used when the view is
     * inflated from XML with attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        minHeight = dip(64)
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        addView(
            iconView,
            ConstraintLayout.LayoutParams(
                dip(32),
                dip(32)
            ).apply {
                alignParentVer()
                leftToLeft = constraintParentId
                leftMargin = dip(24)
            }
        )
        addView(
            expandIcon,
            ConstraintLayout.LayoutParams(
                dip(16),
                dip(16)
            ).apply {
                alignParentVer()
                rightToRight = constraintParentId
                rightMargin = dip(24)
            }
        )
        addView(
            name,
            ConstraintLayout.LayoutParams(
                wrapContent,
                wrapContent
            ).apply {
                alignParentVer()
                constrainedWidth = true
                horizontalBias = 0f
                leftToRight = iconView.id
                rightToLeft = expandIcon.id
                leftMargin = dip(12)
                rightMargin = dip(12)
            }
        )
    }

    /**
     * Mirrors the first constructor's layout, with defStyleAttr only forwarded to the superclass.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        minHeight = dip(64)
        background = ContextCompat.getDrawable(context, com.tencent.qbar.R.drawable.eink_s_normal_bg_drawable)
        addView(
            iconView,
            ConstraintLayout.LayoutParams(
                dip(32),
                dip(32)
            ).apply {
                alignParentVer()
                leftToLeft = constraintParentId
                leftMargin = dip(24)
            }
        )
        addView(
            expandIcon,
            ConstraintLayout.LayoutParams(
                dip(16),
                dip(16)
            ).apply {
                alignParentVer()
                rightToRight = constraintParentId
                rightMargin = dip(24)
            }
        )
        addView(
            name,
            ConstraintLayout.LayoutParams(
                wrapContent,
                wrapContent
            ).apply {
                alignParentVer()
                constrainedWidth = true
                horizontalBias = 0f
                leftToRight = iconView.id
                rightToLeft = expandIcon.id
                leftMargin = dip(12)
                rightMargin = dip(12)
            }
        )
    }
}
