/*
 * Builds a horizontal bottom bar for a rank list, with a weighted label on the left and a share
 * button on the right, all made in code by each of the three constructors. render(count) fills the
 * label with a fixed sentence that holds the count. updateTheme recolors the label and the
 * button's gradient background from a RankListCover. The button background is kept in
 * mShareButtonBg so that updateTheme can change its colors after construction. Taps on the button
 * go to onFinishReadingShareClickListener.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.widget.roundwidget.a
import com.tencent.calvaza.aidl.R
import com.tencent.calvaza.model.customizeDomain.RankListCover
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.base.WRButton
import com.tencent.calvaza.ui.base.WRTextView

class RankListBottomToolBar : _WRLinearLayout {

    /**
     * Label built in every constructor; render writes its text and updateTheme its color, so both
     * are safe to call on any constructed bar.
     */
    private val tv: TextView

    private val mShareButton: View

    /**
     * The click lambda reads this property on each tap rather than capturing it, so it may be
     * assigned or replaced after construction; while it is null, a tap does nothing.
     */
    var onFinishReadingShareClickListener: (() -> Unit)? = null

    /**
     * The same drawable instance is set as the button background; updateTheme changes its colors
     * through this reference instead of giving the button a new background. Every constructor
     * assigns it, so lateinit cannot fail in updateTheme.
     */
    private lateinit var mShareButtonBg: a

    /**
     * Each constructor repeats the same build: bar setup, then the label, then the button. Any
     * layout change has to be made in all three copies.
     */
    constructor(context: Context) : super(context) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(androidx.core.content.a.a(getContext(), R.color.config_color_white))
        setPadding(h.b(getContext(), 20), h.b(getContext(), 12), h.b(getContext(), 20), h.b(getContext(), 12))
        onlyShowTopDivider(0, 0, 1, androidx.core.content.a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_separator_for_bar))
        val textView = WRTextView(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
        textView.setTextColor(androidx.core.content.a.a(textView.context, com.tencent.calvaza.ui.R.color.config_color_gray_6))
        textView.textSize = 13f
        org.jetbrains.anko.j.a.a(this, textView)
        // Width 0 with weight 1 gives the label all the width the button leaves over, so the
        // button stays at the right edge and a long sentence wraps inside the label instead of
        // pushing the button out.
        val textParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        textParams.weight = 1f
        textView.layoutParams = textParams
        tv = textView
        // ContextThemeWrapper applies R.style.btn_small as the button's theme, so the button takes
        // its default look from that style.
        val button = WRButton(ContextThemeWrapper(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0), R.style.btn_small))
        mShareButtonBg = a().apply {
            a(true)
            // TL_BR runs the gradient from the top-left corner to the bottom-right.
            setOrientation(GradientDrawable.Orientation.TL_BR)
            // Both default colors pass through h.a with 0.9f here; updateTheme runs the same step
            // on its colors, so themed and default backgrounds are treated alike.
            setColors(intArrayOf(h.a(androidx.core.content.a.a(button.context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg1), 0.9f), h.a(androidx.core.content.a.a(button.context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg2), 0.9f)))
        }
        button.background = mShareButtonBg
        button.setTextColor(androidx.core.content.a.a(button.context, R.color.config_color_white))
        button.text = "分享成就"
        button.setOnClickListener { onFinishReadingShareClickListener?.invoke() }
        org.jetbrains.anko.j.a.a(this, button)
        // The width wraps the button text and the height comes from the btn_height dimension;
        // leftMargin keeps a gap between the label and the button.
        val buttonParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h.a(getContext(), com.tencent.calvaza.ui.R.dimen.btn_height))
        buttonParams.leftMargin = h.b(getContext(), 12)
        button.layoutParams = buttonParams
        mShareButton = button
    }

    /**
     * Same build as the single-argument constructor; the AttributeSet only goes to the superclass
     * and is not read here.
     */
    constructor(context: Context, set: AttributeSet?) : super(context, set) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(androidx.core.content.a.a(getContext(), R.color.config_color_white))
        setPadding(h.b(getContext(), 20), h.b(getContext(), 12), h.b(getContext(), 20), h.b(getContext(), 12))
        onlyShowTopDivider(0, 0, 1, androidx.core.content.a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_separator_for_bar))
        val textView = WRTextView(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
        textView.setTextColor(androidx.core.content.a.a(textView.context, com.tencent.calvaza.ui.R.color.config_color_gray_6))
        textView.textSize = 13f
        org.jetbrains.anko.j.a.a(this, textView)
        val textParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        textParams.weight = 1f
        textView.layoutParams = textParams
        tv = textView
        val button = WRButton(ContextThemeWrapper(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0), R.style.btn_small))
        mShareButtonBg = a().apply {
            a(true)
            setOrientation(GradientDrawable.Orientation.TL_BR)
            setColors(intArrayOf(h.a(androidx.core.content.a.a(button.context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg1), 0.9f), h.a(androidx.core.content.a.a(button.context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg2), 0.9f)))
        }
        button.background = mShareButtonBg
        button.setTextColor(androidx.core.content.a.a(button.context, R.color.config_color_white))
        button.text = "分享成就"
        button.setOnClickListener { onFinishReadingShareClickListener?.invoke() }
        org.jetbrains.anko.j.a.a(this, button)
        val buttonParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h.a(getContext(), com.tencent.calvaza.ui.R.dimen.btn_height))
        buttonParams.leftMargin = h.b(getContext(), 12)
        button.layoutParams = buttonParams
        mShareButton = button
    }

    /**
     * Same build again; set and i only go to the superclass.
     */
    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(androidx.core.content.a.a(getContext(), R.color.config_color_white))
        setPadding(h.b(getContext(), 20), h.b(getContext(), 12), h.b(getContext(), 20), h.b(getContext(), 12))
        onlyShowTopDivider(0, 0, 1, androidx.core.content.a.a(getContext(), com.tencent.calvaza.ui.R.color.config_color_separator_for_bar))
        val textView = WRTextView(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0))
        textView.setTextColor(androidx.core.content.a.a(textView.context, com.tencent.calvaza.ui.R.color.config_color_gray_6))
        textView.textSize = 13f
        org.jetbrains.anko.j.a.a(this, textView)
        val textParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        textParams.weight = 1f
        textView.layoutParams = textParams
        tv = textView
        val button = WRButton(ContextThemeWrapper(org.jetbrains.anko.j.a.a(org.jetbrains.anko.j.a.a(this), 0), R.style.btn_small))
        mShareButtonBg = a().apply {
            a(true)
            setOrientation(GradientDrawable.Orientation.TL_BR)
            setColors(intArrayOf(h.a(androidx.core.content.a.a(button.context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg1), 0.9f), h.a(androidx.core.content.a.a(button.context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg2), 0.9f)))
        }
        button.background = mShareButtonBg
        button.setTextColor(androidx.core.content.a.a(button.context, R.color.config_color_white))
        button.text = "分享成就"
        button.setOnClickListener { onFinishReadingShareClickListener?.invoke() }
        org.jetbrains.anko.j.a.a(this, button)
        val buttonParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, h.a(getContext(), com.tencent.calvaza.ui.R.dimen.btn_height))
        buttonParams.leftMargin = h.b(getContext(), 12)
        button.layoutParams = buttonParams
        mShareButton = button
    }

    /**
     * Puts count into the sentence as-is, with no range check, so 0 or a negative value shows
     * literally; the label color set by updateTheme is left alone.
     */
    fun render(count: Int) {
        tv.text = "你读完了本榜单中的 $count 本书"
    }

    fun updateTheme(ranklistCover: RankListCover) {
        // Any exception thrown while parsing the cover's textcolor selects the default text color
        // resource instead, so a bad cover value does not leave this method.
        val tcolor = try {
            Color.parseColor(ranklistCover.textcolor ?: "")
        } catch (e: Exception) {
            androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_textColor)
        }
        tv.setTextColor(tcolor)

        // Both colors are parsed in one try block, so if either one fails both fall back to the
        // default pair; for example, a valid bgColor with an invalid blurBgColor still gives
        // default bg1 and bg2.
        val bgColors = try {
            intArrayOf(Color.parseColor(ranklistCover.bgColor ?: ""), Color.parseColor(ranklistCover.blurBgColor ?: ""))
        } catch (e: Exception) {
            intArrayOf(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg1), androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.bookstore_ranklist_default_bg2))
        }
        // Each color passes through h.a with 0.9f, the same step the constructors use, before the
        // pair replaces the colors of the shared button background.
        mShareButtonBg.setColors(bgColors.map { h.a(it, 0.9f) }.toIntArray())
    }
}
