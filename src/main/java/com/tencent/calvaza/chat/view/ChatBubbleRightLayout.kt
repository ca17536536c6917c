/*
 * Right-arrow bubble: it uses chat_bubble_right, with the arrow padding on the right edge, and
 * @JvmOverloads adds a one-argument constructor.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.util.AttributeSet
import com.tencent.calvaza.eink.R

class ChatBubbleRightLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ChatBubbleLayout(context, attrs) {
    override fun getBubbleRes(): Int = R.drawable.chat_bubble_right

    override fun isArrowLeft(): Boolean = false
}
