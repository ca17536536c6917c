/*
 * Builds one row of a voice list: a leading icon, a bold one-line name and a trailing check mark,
 * all centred vertically in a constraint layout at least 64dp tall. The three child views are made
 * in property initializers, so they exist before any constructor body runs. Each constructor then
 * adds them with its own layout params. The check mark starts hidden, and its image follows the
 * row's enabled and pressed states.
 */
package com.tencent.calvaza.ds.fragment

import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.content.Context
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.kotlin.wrapContent
import com.qmuiteam.qmui.layout.QMUIConstraintLayout
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import kotlin.math.roundToInt

/**
 * All three constructors run the same setup, so a layout change must be made in each of them.
 */
class VoiceItem: QMUIConstraintLayout {

    val iconView = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()
    }

    /**
     * The text is held to one line and cut with an ellipsis at the end, so a long name never makes
     * the row taller.
     */
    val name = WRTextView(context).apply {
        id = QMUIViewHelper.generateViewId()
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
        typeface = Typeface.DEFAULT_BOLD
        // The size is set inside the adaptive block, so it is worked out again from the 16sp base
        // whenever the font size changes.
        FontSizeManager.fontAdaptive(this) {
            textSize = FontSizeManager.toFontSize(16F)
        }
    }

    /**
     * The layered image lets the row's state alone pick how the mark looks, with no code needed on
     * each state change.
     */
    val checkIcon = AppCompatImageView(context).apply {
        id = QMUIViewHelper.generateViewId()

        val checkedDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_voice_choose)!!
        val clickDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_voice_choose, android.R.color.white)
        // mutate() gives this copy its own state, so lowering its alpha does not fade the other
        // copies made from the same resource. 255 × 0.5 = 127.5, which rounds to 128.
        val selectDrawable = Drawables.getDrawable(context, com.tencent.calvaza.eink.R.drawable.icon_voice_choose)!!.mutate().apply {
            alpha = (255f * 0.5f).roundToInt()
        }
        val stateListDrawable = StateListDrawable()
        // A StateListDrawable uses the first entry whose states match. Disabled comes first, so a
        // disabled row stays faded even when pressed. The empty set matches every state, so it has
        // to come last.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), selectDrawable)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), clickDrawable)
        stateListDrawable.addState(intArrayOf(), checkedDrawable)
        setImageDrawable(stateListDrawable)

        // While GONE, constraints that point at this view fall back to where it would be, so the
        // name can extend into its space.
        visibility = View.GONE
    }

    constructor(context: Context): super(context) {
        minHeight = dip(64)
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        // The 32dp icon is centred vertically, 24dp in from the left edge.
        ConstraintLayout.LayoutParams(dip(32), dip(32)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            leftMargin = dip(24)
        }.also {
            addView(iconView, it)
        }

        // The 16dp check mark mirrors the icon, sitting 24dp in from the right edge.
        ConstraintLayout.LayoutParams(dip(16), dip(16)).apply {
            alignParentVer()
            rightToRight = constraintParentId
            rightMargin = dip(24)
        }.also {
            addView(checkIcon, it)
        }

        // The name sits between the icon and the check mark. constrainedWidth stops it from
        // growing past either of them. A horizontal bias of 0 keeps short names against the icon
        // instead of centring them.
        ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentVer()
            constrainedWidth = true
            horizontalBias = 0f
            leftToRight = iconView.id
            rightToLeft = checkIcon.id
            leftMargin = dip(12)
            rightMargin = dip(12)
        }.also {
            addView(name, it)
        }
    }

    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        minHeight = dip(64)
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        ConstraintLayout.LayoutParams(dip(32), dip(32)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            leftMargin = dip(24)
        }.also {
            addView(iconView, it)
        }

        ConstraintLayout.LayoutParams(dip(16), dip(16)).apply {
            alignParentVer()
            rightToRight = constraintParentId
            rightMargin = dip(24)
        }.also {
            addView(checkIcon, it)
        }

        ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentVer()
            constrainedWidth = true
            horizontalBias = 0f
            leftToRight = iconView.id
            rightToLeft = checkIcon.id
            leftMargin = dip(12)
            rightMargin = dip(12)
        }.also {
            addView(name, it)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        minHeight = dip(64)
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
        ConstraintLayout.LayoutParams(dip(32), dip(32)).apply {
            alignParentVer()
            leftToLeft = constraintParentId
            leftMargin = dip(24)
        }.also {
            addView(iconView, it)
        }

        ConstraintLayout.LayoutParams(dip(16), dip(16)).apply {
            alignParentVer()
            rightToRight = constraintParentId
            rightMargin = dip(24)
        }.also {
            addView(checkIcon, it)
        }

        ConstraintLayout.LayoutParams(wrapContent, wrapContent).apply {
            alignParentVer()
            constrainedWidth = true
            horizontalBias = 0f
            leftToRight = iconView.id
            rightToLeft = checkIcon.id
            leftMargin = dip(12)
            rightMargin = dip(12)
        }.also {
            addView(name, it)
        }
    }

}
