/*
 * Builds a vertical footer of two centered text lines, a title above a tip, each hidden when it
 * has no text. Every constructor sets vertical orientation and top and bottom padding from
 * dimension resources. It then creates the title view and the tip view in that order and adds them
 * to this layout, so the title always sits above the tip. After construction, callers change the
 * footer only through setTitle and setTip, which each touch just their own view.
 */
package com.tencent.calvaza.bookshelf.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.weread.qr.R
import com.tencent.calvaza.ui._QMUILinearLayout
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.wrapContent

open class FooterInfoView : _QMUILinearLayout {
    /**
     * Both views are vals, so every constructor must assign them before it ends.
     */
    private val mFooterTitleView: TextView
    private val mFooterTipView: TextView

    /**
     * Null or empty text sets the tip to GONE, so it takes no space under the title. Any other
     * text makes it VISIBLE again, so a hidden tip comes back on the next non-empty call.
     */
    fun setTip(string: String?) {
        if (string.isNullOrEmpty()) {
            mFooterTipView.visibility = View.GONE
            return
        }
        mFooterTipView.visibility = View.VISIBLE
        mFooterTipView.text = string
    }

    /**
     * Same rule as setTip but accepts any CharSequence; both setTitle(null) and setTitle("") hide
     * the title.
     */
    fun setTitle(string: CharSequence?) {
        if (string.isNullOrEmpty()) {
            mFooterTitleView.visibility = View.GONE
            return
        }
        mFooterTitleView.visibility = View.VISIBLE
        mFooterTitleView.text = string
    }

    /**
     * Constructor for creating the view from code; each child stays visible until a setter hides
     * it.
     */
    constructor(context: Context): super(context) {
        orientation = LinearLayout.VERTICAL
        // Only vertical padding is set; horizontal padding is zero, and each child is centered by
        // its own gravity instead.
        setPadding(0, dimen(R.dimen.dividerTextView_margin_top), 0, dimen(R.dimen.dividerTextView_margin_bottom))
        // Anko leaves this view's context unwrapped when the theme is 0. The text-size block is
        // handed to FontSizeManager.fontAdaptive rather than set directly.
        mFooterTitleView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            FontSizeManager.fontAdaptive(this) {
                // 12f passes through FontSizeManager.toFontSize first, so the shown size comes
                // from that converter, not a fixed 12.
                textSize = FontSizeManager.toFontSize(12f)
            }
            setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            // The view is added before its layoutParams are set, so the LinearLayout params below
            // replace the default ones from the add.
            AnkoInternals.addView(this@FooterInfoView, this)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                // CENTER_HORIZONTAL on a wrap-content child centers it across the vertical
                // layout's width.
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        // Created second, so it is the second child and lies below the title.
        mFooterTipView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(12f)
            }
            setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            AnkoInternals.addView(this@FooterInfoView, this)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }


    /**
     * Constructor for XML inflation: attrs go only to the superclass, and the children are built
     * as in the one-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = LinearLayout.VERTICAL
        setPadding(0, dimen(R.dimen.dividerTextView_margin_top), 0, dimen(R.dimen.dividerTextView_margin_bottom))
        mFooterTitleView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(12f)
            }
            setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            AnkoInternals.addView(this@FooterInfoView, this)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        mFooterTipView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(12f)
            }
            setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            AnkoInternals.addView(this@FooterInfoView, this)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }

    /**
     * defStyleAttr is passed up to the superclass; the children are built the same way.
     */
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        setPadding(0, dimen(R.dimen.dividerTextView_margin_top), 0, dimen(R.dimen.dividerTextView_margin_bottom))
        mFooterTitleView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            FontSizeManager.fontAdaptive(this) {
                textSize = FontSizeManager.toFontSize(12f)
            }
            setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            AnkoInternals.addView(this@FooterInfoView, this)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        mFooterTipView = WRTextView(AnkoInternals.wrapContextIfNeeded(AnkoInternals.getContext(this), 0)).apply {
            FontSizeManager.fontAdaptive(this) {
                // setTextSize is the same call as the textSize property used elsewhere, so this
                // tip gets the same size as the title.
                setTextSize(FontSizeManager.toFontSize(12f))
            }
            setTextColor(ContextCompat.getColor(context, com.tencent.qbar.R.color.black))
            AnkoInternals.addView(this@FooterInfoView, this)
            layoutParams = LinearLayout.LayoutParams(wrapContent, wrapContent).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
    }
}
