/*
 * Lays out one horizontal row of BookStoreSearchSuggestItemView children, one per SuggestDetail,
 * each with zero width and weight 1 so they share the width equally. render first grows or shrinks
 * the children to match the list size. It then renders each child with its own detail and binds a
 * click that passes that detail back.
 */
package com.tencent.calvaza.storeSearch.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.qmuiteam.qmui.arch.h
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui._WRLinearLayout
import com.tencent.calvaza.ui.imgloader.ImageFetcher

class BookStoreSearchSuggestRowItemView : _WRLinearLayout {
    private val mItemViews = mutableListOf<BookStoreSearchSuggestItemView>()

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        setOrientation(LinearLayout.HORIZONTAL)
    }

    // Adds or removes item views until exactly `number` of them are shown
    private fun makeSureSubViews(number: Int) {
        if (mItemViews.size == number) {
            return
        }
        // New views are appended after the existing ones and removals take from the end, so
        // surviving children keep their positions; with 3 views and number 2, the removal loop
        // runs once and drops the third.
        if (mItemViews.size < number) {
            (mItemViews.size until number).forEach { _ ->
                BookStoreSearchSuggestItemView(context).let {
                    addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                        weight = 1f
                    })
                    mItemViews.add(it)
                }
            }
        } else if (mItemViews.size > number) {
            (0 until mItemViews.size - number).forEach { _ ->
                mItemViews.removeAt(mItemViews.size - 1).let {
                    removeView(it)
                }
            }
        }
    }

    fun render(suggestDetails: List<SuggestDetail>, imageFetcher: ImageFetcher, searchKeyword: String, highLightParts: List<String>, onItemClick: (SuggestDetail) -> Unit) {
        makeSureSubViews(suggestDetails.size)
        if (mItemViews.size != suggestDetails.size) {
            return
        }
        // Each child's click listener is replaced on every render and captures the detail at that
        // child's index.
        mItemViews.forEachIndexed { index, bookStoreSearchSuggestItemView ->
            with(bookStoreSearchSuggestItemView, {
                val suggestDetail = suggestDetails[index]
                render(suggestDetail, imageFetcher, searchKeyword, highLightParts)
                setOnClickListener {
                    onItemClick(suggestDetail)
                }
                // Only the first child gets bookstore_horizontal_padding passed to h.e; the others
                // get 0.
                h.e(this, if (index == 0) { h.a(context, R.dimen.bookstore_horizontal_padding) } else { 0 })
            })
        }
    }

    companion object {
        /**
         * Readable from anywhere but assignable only inside this class; it starts at 2.
         */
        var COLUMN_NUMBER = 2
            private set
    }
}
