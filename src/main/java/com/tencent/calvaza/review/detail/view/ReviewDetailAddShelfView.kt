/*
 * A padded frame holding one full-width large button for adding to the shelf. render swaps the
 * button's text and disables it once the item is added. Clicks go to a listener set through
 * setOnButtonClickListener, which is attached to the button, not the frame. Each of the three
 * constructors repeats the same setup, so every inflation path gets the button.
 */
package com.tencent.calvaza.review.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRFrameLayout
import com.tencent.calvaza.ui.base.WRButton

import org.jetbrains.anko.j.a

class ReviewDetailAddShelfView : _WRFrameLayout {

    /**
     * Assigned in each constructor body; a change to its setup has to be copied to all three
     * constructors.
     */
    private val button: WRButton
    val onButtonClickListener :View.OnClickListener? = null
    constructor(context: Context) : super(context) {
        setPadding(h.a(context, R.dimen.review_detail_padding_horizontal), 0,
                h.a(context, R.dimen.review_detail_padding_horizontal), 0)
        // The button is built on a context wrapped with the btn_large style, so that style applies
        // when the button is created.
        button = WRButton(ContextThemeWrapper(a.a(a.a(this), 0), com.tencent.calvaza.ui.R.style.btn_large)).apply {
            setButtonType(0, h.a(this.context, com.tencent.calvaza.ui.R.dimen.btn_radius_large))
            text = this.resources.getString(R.string.mp_article_detail_add_shelf)
            addView(this)
        }
        // Set after the button is built: it fills the width inside the frame's horizontal padding,
        // and its height is the fixed btn_height_large.
        button.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                h.a(context, com.tencent.calvaza.ui.R.dimen.btn_height_large))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setPadding(h.a(context, R.dimen.review_detail_padding_horizontal), 0,
                h.a(context, R.dimen.review_detail_padding_horizontal), 0)
        button = WRButton(ContextThemeWrapper(a.a(a.a(this), 0), com.tencent.calvaza.ui.R.style.btn_large)).apply {
            setButtonType(0, h.a(this.context, com.tencent.calvaza.ui.R.dimen.btn_radius_large))
            text = this.resources.getString(R.string.mp_article_detail_add_shelf)
            addView(this)
        }
        button.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                h.a(context, com.tencent.calvaza.ui.R.dimen.btn_height_large))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setPadding(h.a(context, R.dimen.review_detail_padding_horizontal), 0,
                h.a(context, R.dimen.review_detail_padding_horizontal), 0)
        button = WRButton(ContextThemeWrapper(a.a(a.a(this), 0), com.tencent.calvaza.ui.R.style.btn_large)).apply {
            setButtonType(0, h.a(this.context, com.tencent.calvaza.ui.R.dimen.btn_radius_large))
            text = this.resources.getString(R.string.mp_article_detail_add_shelf)
            addView(this)
        }
        button.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                h.a(context, com.tencent.calvaza.ui.R.dimen.btn_height_large))
    }

    /**
     * true shows the added text and disables the button, so it ignores clicks; false restores the
     * add text and re-enables it. render can be called repeatedly in either direction.
     */
    fun render(isAdded: Boolean) {
        button.text = resources.getString(if (isAdded) R.string.added_shelf else R.string.mp_article_detail_add_shelf)
        button.isEnabled = !isAdded
    }

    /**
     * Only the button gets the listener, so taps on the frame's padding do nothing; passing null
     * removes any earlier listener.
     */
    fun setOnButtonClickListener(listener: View.OnClickListener?) {
        button.setOnClickListener(listener)
    }
}
