/*
 * A footer for book-detail sections: a LinearLayout with a top-bordered background that holds one
 * bold, link-coloured WRTextView, whose text is set through setText. The three constructors do not
 * chain; each repeats the same steps: set the background, build and style the text view, add it,
 * set its layout params and store it in mTextView. Any change to how the footer looks must be made
 * in all three constructors, or views inflated from XML will look different from views created in
 * code.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.WRTextView
import com.tencent.calvaza.ui._WRLinearLayout

import org.jetbrains.anko.cb
import org.jetbrains.anko.cd

class BookDetailSectionFooterView : _WRLinearLayout {
    /**
     * Declared val and not initialised at its declaration, so every constructor must assign it
     * exactly once.
     */
    private val mTextView: TextView

    constructor(context: Context) : super(context) {
        this.setBackgroundResource(R.drawable.qmui_list_item_bg_with_border_top)

        val c = context

        val _WRTextView = WRTextView(c).apply {
            setPadding(cd.D(context, 16), cd.D(context, 13), cd.D(context, 16), cd.D(context, 13))
            gravity = 17
            // The dimension is already in pixels, so it is passed with COMPLEX_UNIT_PX to avoid
            // scaling it a second time.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.bookDetail_sectionFooter_textSize).toFloat())
            setTextColor(androidx.core.content.a_2.d(context, R.color.text_link_lighten))
            setTypeface(Typeface.DEFAULT_BOLD)
        }

        addView(_WRTextView)
        // These params are set after addView and replace the default params the child got when it
        // was added.
        _WRTextView.layoutParams = LinearLayout.LayoutParams(cb.Bc(), cb.Bd())

        mTextView = _WRTextView

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.setBackgroundResource(R.drawable.qmui_list_item_bg_with_border_top)
        val c = context

        val _WRTextView = WRTextView(c).apply {
            setPadding(cd.D(context, 16), cd.D(context, 13), cd.D(context, 16), cd.D(context, 13))
            gravity = 17
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.bookDetail_sectionFooter_textSize).toFloat())
            setTextColor(androidx.core.content.a_2.d(context, R.color.text_link_lighten))
            setTypeface(Typeface.DEFAULT_BOLD)
        }

        addView(_WRTextView)
        _WRTextView.layoutParams = LinearLayout.LayoutParams(cb.Bc(), cb.Bd())

        mTextView = _WRTextView
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.setBackgroundResource(R.drawable.qmui_list_item_bg_with_border_top)
        val c = context

        val _WRTextView = WRTextView(c).apply {
            setPadding(cd.D(context, 16), cd.D(context, 13), cd.D(context, 16), cd.D(context, 13))
            gravity = 17
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.bookDetail_sectionFooter_textSize).toFloat())
            setTextColor(androidx.core.content.a_2.d(context, R.color.text_link_lighten))
            setTypeface(Typeface.DEFAULT_BOLD)
        }

        addView(_WRTextView)
        _WRTextView.layoutParams = LinearLayout.LayoutParams(cb.Bc(), cb.Bd())

        mTextView = _WRTextView


    }

    /**
     * This is the only way to change the footer's content; a null text shows as empty in TextView.
     */
    fun setText(text: CharSequence?) {
        mTextView.text = text
    }
}
