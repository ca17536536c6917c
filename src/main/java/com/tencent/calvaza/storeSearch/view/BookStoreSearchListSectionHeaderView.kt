/*
 * Builds a horizontal header row for search result sections: a bold title on the left and a bold,
 * padded "more" label with its own background on the right. Both labels get their 14-unit size
 * through FontSizeManager.fontAdaptive, which converts it with toFontSize. The init block creates
 * and configures both labels before adding them in title-then-label order. Callers then fill the
 * row through setTitle and setSeeMore.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.content.ContextCompat
import com.tencent.qbar.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.ui.base.WRTextView
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip

@StabilityInferred(parameters = 0)
class BookStoreSearchListSectionHeaderView(context: Context) : LinearLayout(context) {
    private lateinit var mTitleTextView: WRTextView
    private lateinit var mMoreTextView: WRTextView

    init {
        mTitleTextView = WRTextView(context).apply {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(14f) }
            typeface = Typeface.DEFAULT_BOLD
            // Width 0 with weight 1 makes the title take all width left after the label, which
            // pushes the label to the right end.
            val layoutParams = LayoutParams(0, -2)
            layoutParams.weight = 1f
            layoutParams.leftMargin = context.dimen(R.dimen.home_tab_horizontal_padding)
            layoutParams.topMargin = context.dip(6)
            layoutParams.bottomMargin = context.dip(1)
            this.layoutParams = layoutParams
        }
        mMoreTextView = WRTextView(context).apply {
            FontSizeManager.fontAdaptive(this) { textSize = FontSizeManager.toFontSize(14f) }
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColorStateList(context, R.color.eink_s_normal_text_color))
            background = ContextCompat.getDrawable(context, R.drawable.eink_s_normal_bg_drawable)
            val padding = context.dip(4)
            setPadding(padding, padding, padding, padding)
            // The label wraps its content, so its size is its text plus 4dp padding on every side.
            val layoutParams = LayoutParams(-2, -2)
            layoutParams.topMargin = context.dip(6)
            layoutParams.rightMargin = context.dip(16)
            layoutParams.bottomMargin = context.dip(1)
            this.layoutParams = layoutParams
        }
        orientation = LinearLayout.HORIZONTAL
        // Clipping is turned off, so children may draw outside this row's padding and bounds.
        clipToPadding = false
        clipChildren = false
        addView(mTitleTextView)
        addView(mMoreTextView)
    }

    /**
     * Both arguments may be null: null text empties the label and a null listener removes click
     * handling.
     */
    fun setSeeMore(moreText: CharSequence?, onClickListener: View.OnClickListener?) {
        mMoreTextView.text = moreText
        mMoreTextView.setOnClickListener(onClickListener)
    }

    @Suppress("unused") fun setTitle(title: String) {
        mTitleTextView.text = title
    }

}
