/*
 * Builds one settings-style row: a leading icon, a bold title with an optional dot beside it, a
 * smaller info line under the title, and a trailing arrow, all placed by ConstraintLayout
 * constraints set up in the constructor. Callers fill the row through render, which sets the icon,
 * title and info text, and optionally a bottom divider. Later, renderInfoText changes just the
 * info line and showRedDot toggles just the dot. Every icon is wrapped in a StateListDrawable, so
 * disabled and pressed rows pick different drawables.
 */
package com.tencent.calvaza.me.main.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.alignParentVer
import com.qmuiteam.qmui.kotlin.constraintParentId
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView
import kotlin.math.roundToInt
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.wrapContent

open class MeItemView(context: Context) : _QMUIConstraintLayout(context) {

    /**
     * Leading icon; its drawable is replaced on each render call.
     */
    protected val image: ImageView

    protected val titleText: QMUISpanTouchFixTextView
    /**
     * Dot placed right of the title; it starts gone and is toggled only by showRedDot.
     */
    protected val redDotView: View
    /**
     * Second line under the title, written by render and renderInfoText, which both reapply the
     * adaptive size based on 14.
     */
    protected val infoText: QMUISpanTouchFixTextView

    init {
        val padding = dimen(R.dimen.home_tab_horizontal_padding)
        // Horizontal padding comes from a dimension resource, while top and bottom differ (23 dp
        // vs 26 dp); render later reuses the left and right paddings for the divider.
        setPadding(padding, dip(23), padding, dip(26))
        setBackground(ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable))
        // The arrow's id is made up front because infoText, created before the arrow, constrains
        // its right edge to it.
        val arrowId = QMUIViewHelper.generateViewId()

        image = imageView {
            id = QMUIViewHelper.generateViewId()
        }.lparams(wrapContent, wrapContent) {
            alignParentVer()
            topMargin = dip(5)
        }

        titleText = ankoView({ WRTextView(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(18f)
            }
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            // Takes pressed and other states from the row, so the color state list follows presses
            // on the whole row rather than on the text alone.
            isDuplicateParentStateEnabled = true
            typeface = Typeface.DEFAULT_BOLD
        }.lparams(wrapContent, wrapContent) {
            leftToRight = image.id
            leftMargin = dip(16)
            // The title is pinned to the row's top, and infoText hangs below it.
            topToTop = constraintParentId
        }

        redDotView = imageView {
            id = QMUIViewHelper.generateViewId()

            // The default drawable is force-unwrapped, so a missing resource throws here while the
            // view is built.
            val drawable = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_me_new_version)!!
            val pressedDrawable = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_me_new_version,
                android.R.color.white)
            // disabled state is drawn half transparent
            val disabledDrawable = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_me_new_version)!!
                .mutate().apply {
                    // 255 * 0.5 = 127.5, which rounds to 128, about half opacity; mutate keeps
                    // this alpha from leaking to other users of the same drawable resource.
                    alpha = (255 * 0.5).roundToInt()
                }
            val states = StateListDrawable()
            // StateListDrawable picks the first entry whose states match, so disabled is checked
            // before pressed, and the empty set added last is the fallback for every other state.
            states.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            states.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            states.addState(intArrayOf(), drawable)
            setImageDrawable(states)
            // Hidden with GONE, so it takes no space until showRedDot(true).
            visibility = View.GONE
        }.lparams(wrapContent, wrapContent) {
            // Tying top and bottom to the title centers the dot on the title line.
            topToTop = titleText.id
            bottomToBottom = titleText.id
            leftToRight = titleText.id
            leftMargin = dip(8)
        }

        infoText = ankoView({ WRTextView(it) }, theme = 0) {
            id = QMUIViewHelper.generateViewId()
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(14f)
            }
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            isDuplicateParentStateEnabled = true
        }.lparams(wrapContent, wrapContent) {
            leftToLeft = titleText.id
            // Bounded on the right by the arrow, so long info text never runs under it.
            rightToLeft = arrowId
            topToBottom = titleText.id
            topMargin = dip(4)
            // With both sides constrained, bias 0 keeps shorter text flush with the title's left
            // edge instead of centered, and constrainedWidth makes wrap_content still obey the
            // arrow bound and wrap.
            horizontalBias = 0f
            constrainedWidth = true
        }


        // The arrow gets no field; it is reached only through arrowId.
        imageView {
            id = arrowId

            val drawable = Drawables.getDrawable(this.context, R.drawable.icon_me_arrow)!!
            val pressedDrawable = Drawables.getDrawable(this.context, R.drawable.icon_me_arrow,
                android.R.color.white)
            val disabledDrawable = Drawables.getDrawable(this.context, R.drawable.icon_me_arrow)!!
                .mutate().apply {
                    alpha = (255 * 0.5).roundToInt()
                }
            val states = StateListDrawable()
            states.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
            states.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            states.addState(intArrayOf(), drawable)
            setImageDrawable(states)

        }.lparams(wrapContent, wrapContent) {
            alignParentVer()
            // Pinned to the parent's right edge, inside the right padding.
            rightToRight = constraintParentId
            topMargin = dip(5)
        }
    }


    /**
     * Fills the row; info is a lambda, so it is evaluated inside the FontSizeManager.fontAdaptive
     * block rather than by the caller.
     */
    fun render(
        @DrawableRes imageRessource: Int,
        title: String,
        info: () -> CharSequence,
        showBottomDivider: Boolean = true) {
        // A fresh state list is built on each call from imageRessource, with the same disabled,
        // pressed and default order as in init.
        val drawable = Drawables.getDrawable(image.context, imageRessource)!!
        val pressedDrawable = Drawables.getDrawable(image.context, imageRessource,
            android.R.color.white)
        val disabledDrawable = Drawables.getDrawable(image.context, imageRessource)!!
            .mutate().apply {
                alpha = (255 * 0.5).roundToInt()
            }
        val states = StateListDrawable()
        states.addState(intArrayOf(-android.R.attr.state_enabled), disabledDrawable)
        states.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
        states.addState(intArrayOf(), drawable)
        image.setImageDrawable(states)

        titleText.text = title
        FontSizeManager.fontAdaptive(infoText) {
            val text = info()
            // only reset the text when its content or size has changed
            if (infoText.text.toString() != text.toString() || infoText.textSize != FontSizeManager.toFontSize(14f)) {
                infoText.text = text
            }
            // The size is written after the text either way, so the next comparison sees the
            // adaptive 14 size.
            infoText.textSize = FontSizeManager.toFontSize(14f)
        }
        // When false, no divider call is made, so nothing here removes a divider set by an earlier
        // render.
        if (showBottomDivider) {
            val left = paddingLeft
            val right = paddingRight
            // Passes the row's current horizontal paddings together with the divider height and
            // color resources.
            onlyShowBottomDivider(
                left,
                right,
                dimen(R.dimen.list_divider_height),
                ContextCompat.getColor(context, com.tencent.calvaza.qr.R.color.list_divider)
            )
        }
    }

    /**
     * Updates only the info line, with the same compare-then-set steps as render.
     */
    fun renderInfoText(info: () -> CharSequence) {
        FontSizeManager.fontAdaptive(infoText) {
            val text = info()
            // only reset the text when its content or size has changed
            if (infoText.text.toString() != text.toString() || infoText.textSize != FontSizeManager.toFontSize(14f)) {
                infoText.text = text
            }
            infoText.textSize = FontSizeManager.toFontSize(14f)
        }
    }

    /**
     * Only changes visibility; GONE also drops the dot's 8dp left margin from layout.
     */
    fun showRedDot(show: Boolean) {
        if (show) {
            redDotView?.visibility = View.VISIBLE
        } else {
            redDotView?.visibility = View.GONE
        }
    }
}
