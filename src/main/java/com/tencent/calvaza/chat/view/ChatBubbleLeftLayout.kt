/*
 * Left-arrow bubble: it uses chat_bubble_left and puts the arrow padding on the left edge.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.calvaza.eink.R

class ChatBubbleLeftLayout(context: Context, attrs: AttributeSet? = null) : ChatBubbleLayout(context, attrs) {
    override fun getBubbleRes(): Int {
        return R.drawable.chat_bubble_left
    }

    override fun isArrowLeft(): Boolean = true
}
