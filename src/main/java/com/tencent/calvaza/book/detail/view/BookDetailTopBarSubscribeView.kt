/*
 * A top-bar subscribe button with no gap between icon and label, which always shows the same icon
 * with a label chosen from the subscription state.
 */
package com.tencent.calvaza.book.detail.view

import android.content.Context
import android.util.AttributeSet

import com.tencent.calvaza.eink.R

/**
 * 图书详情页 - TopBar - 订阅按钮
 */
class BookDetailTopBarSubscribeView : TopBarButtonWithIconAndText {
    constructor(context: Context) : super(context) { setSpaceBetweenIconAndText(0) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { setSpaceBetweenIconAndText(0) }

    fun render(subscribed: Boolean, count: Int = 0) {
        // For example, subscribed with count 5 uses the counted string, subscribed with count 0 or
        // below uses the plain subscribed string, and not subscribed ignores count.
        val text = if (subscribed) {
            if (count > 0)
                String.format(resources.getString(R.string.book_subscribed_with_count, count))
            else resources.getString(R.string.book_subscribed)
        }
        else resources.getString(R.string.book_subscribe_short)
        super.render(R.drawable.icon_topbar_subscribe, text, false, null)
    }
}
