/*
 * Lays out a vertical footer holding one horizontally centred title TextView, with top and bottom
 * padding taken from the dividerTextView margin dimens. Each of the three constructors repeats the
 * same setup, so any change to the layout must be made in all three. setTitle shows the title only
 * when the text is non-empty and hides it otherwise.
 */
package com.tencent.calvaza.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.util.WRUIHelper

import org.jetbrains.anko.j.a

open class FooterInfoView : _WRLinearLayout {

    /**
     * The only child view; each constructor assigns it, and setTitle changes only its text and
     * visibility.
     */
    private val mFooterTitleView: TextView

    constructor(context: Context) : super(context) {
        orientation = LinearLayout.VERTICAL
        setPadding(0, h.a(context, R.dimen.dividerTextView_margin_top), 0,
                h.a(context, R.dimen.dividerTextView_margin_bottom))
        // Footer Title
        val titleView = WRTextView(a.a.a(a.a.a(this), 0)).apply {
            // The 15f base size is passed through WRUIHelper.textSize rather than used directly.
            textSize = WRUIHelper.textSize(this.context, 15f)
            setTextColor(androidx.core.content.a.a(this.context, com.tencent.calvaza.aidl.R.color.black))
        }
        a.a.a(this, titleView)
        // The title wraps its text, and its centre gravity keeps it in the middle of the
        // full-width footer.
        titleView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        mFooterTitleView = titleView
    }

    /**
     * Has the same setup as the single-argument constructor, for inflation with attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = LinearLayout.VERTICAL
        setPadding(0, h.a(context, R.dimen.dividerTextView_margin_top), 0,
                h.a(context, R.dimen.dividerTextView_margin_bottom))
        // Footer Title
        val titleView = WRTextView(a.a.a(a.a.a(this), 0)).apply {
            textSize = WRUIHelper.textSize(this.context, 15f)
            setTextColor(androidx.core.content.a.a(this.context, com.tencent.calvaza.aidl.R.color.black))
        }
        a.a.a(this, titleView)
        titleView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        mFooterTitleView = titleView
    }

    /**
     * Has the same setup again, with a default style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = LinearLayout.VERTICAL
        setPadding(0, h.a(context, R.dimen.dividerTextView_margin_top), 0,
                h.a(context, R.dimen.dividerTextView_margin_bottom))
        // Footer Title
        val titleView = WRTextView(a.a.a(a.a.a(this), 0)).apply {
            textSize = WRUIHelper.textSize(this.context, 15f)
            setTextColor(androidx.core.content.a.a(this.context, com.tencent.calvaza.aidl.R.color.black))
        }
        a.a.a(this, titleView)
        titleView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        }
        mFooterTitleView = titleView
    }

    fun setTitle(title: String?) {
        // A null title and an empty string both fail this check, so either one hides the title.
        if (title?.isNotEmpty() == true) {
            mFooterTitleView.visibility = View.VISIBLE
            mFooterTitleView.text = title
        } else {
            // The old text is left in place while the title is hidden, and it is replaced on the
            // next non-empty call.
            mFooterTitleView.visibility = View.GONE
        }
    }
}
