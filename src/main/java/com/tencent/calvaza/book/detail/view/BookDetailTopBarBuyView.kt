/*
 * A top-bar purchase button that passes its state to the shared icon-and-text button, switching to
 * the done icon once the book is bought.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.AttributeSet

import com.tencent.calvaza.eink.R

/**
 * 图书详情页 - TopBar - 立即购买按钮
 */
class BookDetailTopBarBuyView : TopBarButtonWithIconAndText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun render(bought: Boolean, price: CharSequence?, grey: Boolean = false, originPrice: CharSequence? = null) {
        // Price, grey flag and original price pass through unchanged.
        super.render(
                if (bought) R.drawable.icon_reader_top_buy_done else R.drawable.icon_reader_top_buy, price, grey, originPrice)
    }
}
