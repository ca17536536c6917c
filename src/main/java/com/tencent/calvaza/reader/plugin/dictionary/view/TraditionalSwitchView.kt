/*
 * Builds a bordered white card holding a centered row with an icon and a bold title, and switches
 * both between two states. The constructor creates the children and stores them in lateinit
 * fields, which render and updateFontSize later change. render rebuilds a three-state icon
 * drawable from one of two icon resources and swaps the label. updateFontSize sizes the title text
 * and the icon box from a single pixel font size.
 */
package com.tencent.calvaza.reader.plugin.dictionary.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.StateListDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.qmuiteam.qmui.kotlin.dip
import com.qmuiteam.qmui.kotlin.alignParent4
import com.qmuiteam.qmui.kotlin.matchParent
import com.qmuiteam.qmui.kotlin.wrapContent
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui._QMUIConstraintLayout
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.Drawables
import com.tencent.calvaza.ui.base.WRTextView

import kotlin.math.roundToInt

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.modifyLinearLayoutParams

class TraditionalSwitchView(context: Context) : _QMUIConstraintLayout(context) {
    /**
     * Assigned in init. render replaces its drawable and updateFontSize resizes it.
     */
    private lateinit var buttonView: AppCompatImageView
    private lateinit var titleView: TextView

    init {
        backgroundColor = ContextCompat.getColor(context, R.color.white)
        setBorderWidth(dimen(R.dimen.border_width))
        setBorderColor(ContextCompat.getColor(context, R.color.black))
        radius = dimen(com.tencent.calvaza.eink.R.dimen.reader_card_radius)
        setPadding(dip(20), dip(20), dip(20), dip(20))
        background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)

        // The horizontal row centers the icon and title as one group, fills the card's width and
        // wraps its height.
        ankoView({ _QMUILinearLayout(it) }, 0) {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            buttonView = ankoView({ AppCompatImageView(it) }, 0) {
                // The !! makes construction throw if the icon cannot be loaded, while the pressed
                // variant below stays nullable.
                val ngImage = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian)!!
                val resId = android.R.color.white
                val pressImage = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian, resId)
                // mutate() gives this copy its own state, so the half alpha does not change other
                // drawables loaded from the same resource. 0.5 × 255 = 127.5, which rounds to 128.
                val ngAlphaImage = Drawables.getDrawable(this.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian)!!.mutate().apply {
                    alpha = ((0.5f) * 255).roundToInt()
                }
                // StateListDrawable uses the first entry that matches. Disabled must therefore
                // precede pressed to win over it, and the empty catch-all must come last or it
                // would hide the others.
                setImageDrawable(StateListDrawable().apply {
                    addState(intArrayOf(-android.R.attr.state_enabled),ngAlphaImage)
                    addState(intArrayOf(android.R.attr.state_pressed),pressImage)
                    addState(intArrayOf(),ngImage)
                })
            }.lparams(dip(28), dip(28))

            // Starts with the same label that render(true) sets, so a new view shows that state
            // until render is called.
            titleView = ankoView({ WRTextView(it) }, 0) {
                text = "全书繁转简"
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))

            }.lparams(wrapContent, wrapContent) {
                leftMargin = dip(8)
            }
        }.lparams(matchParent, wrapContent) {
            alignParent4()
        }
    }

    /**
     * true uses the same icon and label as construction, and false uses the _close icon with the
     * other label. The three drawables are loaded again on every call.
     */
    fun render(traditional: Boolean) {
        if (traditional) {
            val ngImage = Drawables.getDrawable(buttonView.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian)!!
            val pressImage = Drawables.getDrawable(buttonView.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian, android.R.color.white)
            val ngAlphaImage = Drawables.getDrawable(buttonView.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian)!!.mutate().apply {
                alpha = ((0.5f) * 255).roundToInt()
            }
            buttonView.setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled),ngAlphaImage)
                addState(intArrayOf(android.R.attr.state_pressed),pressImage)
                addState(intArrayOf(),ngImage)
            })
            titleView.text = "全书繁转简"
        } else {
            val ngImage = Drawables.getDrawable(buttonView.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian_close)!!
            val pressImage = Drawables.getDrawable(buttonView.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian_close, android.R.color.white)
            val ngAlphaImage = Drawables.getDrawable(buttonView.context, com.tencent.calvaza.eink.R.drawable.icon_reader_nav_jian_close)!!.mutate().apply {
                alpha = ((0.5f) * 255).roundToInt()
            }
            buttonView.setImageDrawable(StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled),ngAlphaImage)
                addState(intArrayOf(android.R.attr.state_pressed),pressImage)
                addState(intArrayOf(),ngImage)
            })
            titleView.text = "关闭全书繁转简"
        }
    }

    /**
     * Takes a pixel font size. For example, at density 2 with 30 px, the title gets 30 + 4 = 34 px
     * and the icon box gets 30 + 22 = 52 px, truncated by toInt.
     */
    fun updateFontSize(fontSizeFollowReader: Float) {
        FontSizeManager.fontAdaptive(titleView) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeFollowReader + dip(2))
        }
        // The icon's parent is the LinearLayout row, so it has LinearLayout params. This replaces
        // the 28dp size set at construction.
        buttonView.modifyLinearLayoutParams {
            width = (fontSizeFollowReader + dip(11)).toInt()
            height = (fontSizeFollowReader + dip(11)).toInt()
        }
    }
}
