/*
 * A horizontal rounded card that inflates its own layout and shows a category title, a clip of
 * book covers and an optional book count. The constructor inflates the layout, sets the padding
 * and press alpha, and limits the cover clip to two covers. render fills the card from a Category,
 * breaking long titles onto two lines on narrow screens. The showCount flag switches both the
 * count's visibility and the title size. recycle passes through to the cover clip.
 */
package com.tencent.calvaza.store.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.util.e_2
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.ui.WRMutiBookCoverClipView
import com.tencent.calvaza.ui.base.Recyclable
import com.tencent.calvaza.ui.base.WRTextView
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookStoreCategoryBookItemView (context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        QMUILinearLayout(context, attrs, defStyleAttr), Recyclable {

    /**
     * These views are looked up in the layout inflated in init, so that inflate has to run before
     * mCategoryCoversView is first used there.
     */
    private val mCategoryTitleView: WRTextView by bindView(R.id.category_title)
    private val mCategoryCoversView: WRMutiBookCoverClipView by bindView(R.id.category_covers)
    private val mCategoryBookCountView: WRTextView by bindView(R.id.category_book_count)

    init {
        orientation = HORIZONTAL
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.bookstore_category_book_item, this, true)
        val paddingBigger = e_2.a(context, 18)
        val paddingSmaller = e_2.a(context, 16)
        // Left and right padding use the smaller value, and top and bottom use the larger one.
        setPadding(paddingSmaller, paddingBigger, paddingSmaller, paddingBigger)
        mCategoryCoversView.init(1, 1)
        mCategoryCoversView.setOnlyUseTwo(true)
        setRadius(e_2.a(context, 3))
        setBackgroundColor(androidx.core.content.a.a(context, com.tencent.calvaza.ui.R.color.app_bg_lighten))
        setChangeAlphaWhenPress(true)
    }

    override fun recycle() {
        mCategoryCoversView.recycle()
    }

    /**
     * A null category returns without touching the views, so a reused card keeps what it showed
     * before.
     */
    fun render(category: Category?, imageFetcher: ImageFetcher, showCount: Boolean) {
        category?.apply {
            val widthDp = e_2.e(this@BookStoreCategoryBookItemView.context) / e_2.a(this@BookStoreCategoryBookItemView.context)
            var finalTitle = title
            // Example: on a width of 360 or less, a five-character title "ABCDE" becomes
            // "AB\nCDE". Titles shorter than four characters, or any title on a wider screen, stay
            // on one line.
            if (widthDp <= 360 && finalTitle.length >= 4) {
                // 小屏的情况，分为两行显示
                finalTitle = (finalTitle.substring(0, 2)
                        + "\n"
                        + finalTitle.substring(2))
            }
            mCategoryTitleView.text = finalTitle
            mCategoryCoversView.setBookCovers(covers, imageFetcher)
            // Both branches set the title size, so a reused card never keeps the size from its
            // previous render.
            if (showCount) {
                // The resource string is a format pattern that receives totalCount.
                val countShow = String.format(
                        this@BookStoreCategoryBookItemView.resources.getString(R.string.category_book_count),
                        totalCount)
                mCategoryBookCountView.text = countShow
                mCategoryBookCountView.visibility = View.VISIBLE
                mCategoryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            } else {
                mCategoryBookCountView.visibility = View.GONE
                mCategoryTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            }
        }
    }
}
