/*
 * Hosts an inflated section of a title and a flex row of book covers, and adjusts its layout at
 * measure time. In onMeasure the width is capped at mMaxWidth. In portrait, once a positive
 * reference height is set, the cover row's top margin becomes that height times a ratio resource.
 * render only picks how covers spread across the row, and it tags the view as exposed the first
 * time.
 */
package com.tencent.calvaza.reader.container.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.tencent.calvaza.book.model.InterestBookList.InterestBook
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.reader.theme.ThemeViewInf
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.WRCoverSize
import com.tencent.calvaza.util.WRCoverSizeCalculator

class SimilarBooksLayout : RelativeLayout, ThemeViewInf {

    /**
     * This runs right after the super constructor and before the constructor body inflates the
     * layout.
     */
    private val coverSize: WRCoverSize = WRCoverSizeCalculator.getCoverSize(this)
    private val mHeadTitleView: TextView by bindView(R.id.reader_recommend_section_title)
    val mBookContainer: FlexboxLayout by bindView(R.id.reader_recommend_section_books)

    var mMaxWidth = Int.MAX_VALUE
    var mHeightForMarginCalculation = 0
        private set

    /**
     * The property's setter is private, so outside callers go through this. Zero or less turns off
     * the margin adjustment in onMeasure.
     */
    fun setMHeightForMarginCalculation(mHeightForMarginCalculation: Int) {
        this.mHeightForMarginCalculation = mHeightForMarginCalculation
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.reader_guess_you_like_similar_content, this,true)
        clipChildren = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.reader_guess_you_like_similar_content, this,true)
        clipChildren = false
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.reader_guess_you_like_similar_content, this,true)
        clipChildren = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && mHeightForMarginCalculation > 0) {
            // With base values of 1, getFraction returns the ratio itself. For example, a height
            // of 1000 px and a ratio of 0.1 give a 100 px top margin.
            val marginRatio = resources.getFraction(R.dimen.reader_recommend_book_cover_top_margin_ratio, 1, 1)
            (mBookContainer.layoutParams as ViewGroup.MarginLayoutParams).topMargin = (mHeightForMarginCalculation * marginRatio).toInt()
        }
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        // UNSPECIFIED carries no usable size, so it passes through uncapped. AT_MOST or EXACTLY
        // keep their mode with the size lowered to mMaxWidth.
        if (widthMode != View.MeasureSpec.UNSPECIFIED) {
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(
                    View.MeasureSpec.getSize(widthMeasureSpec).coerceAtMost(mMaxWidth),
                    widthMode
            ), heightMeasureSpec)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    @SuppressLint("SetTextI18n")
    fun render(books: InterestBook,
               bookClickListener: ((Book, Int) -> Unit)?,
               showAuthor: Boolean = true) {

        val bookCount = books.books.count()
        val count = bookCount.coerceAtMost(coverSize.spanCount)
        // With fewer books than spans, such as 2 books and 4 spans, covers pack from the start. A
        // full row spreads them edge to edge instead.
        if (count < coverSize.spanCount) {
            mBookContainer.justifyContent = JustifyContent.FLEX_START
        } else {
            mBookContainer.justifyContent = JustifyContent.SPACE_BETWEEN
        }

        // The tag is set only once, so repeat renders leave an existing value untouched.
        if (getTag(com.tencent.weread.qr.R.id.view_exposed_tag) == null) {
            setTag(com.tencent.weread.qr.R.id.view_exposed_tag, true)
        }
    }

    fun setTitle(text: String) {
        mHeadTitleView.text = text
    }

    override fun updateTheme(themeResId: Int) {

    }
}
