/*
 * Builds a centred two-line list item in code, without inflating a layout: an optional timestamp
 * above a line of message text. create constructs the view and calls initView, which adds the time
 * view and then the content view, fixing their vertical order. render then fills both views for
 * each message. The view never holds a callback, because itemCallback always reads null and
 * assignments to it are dropped.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.weread.qr.R
import com.tencent.calvaza.util.DateUtil

class ChatSystemItemView private constructor(context: Context) : LinearLayout(context), IChatListItemView {

    override var itemCallback: ChatListItemCallback?
        get() = null
        set(value) {}

    /**
     * Lazy creation happens on first access in initView, so both views exist and are attached
     * before render runs.
     */
    private val mTimeTextView: TextView by lazy { TextView(context) }
    private val mContentTextView: TextView by lazy { TextView(context) }

    companion object {
        fun create(context: Context): ChatSystemItemView {
            val view = ChatSystemItemView(context)
            view.initView()
            return view
        }
    }

    private fun initView() {
        orientation = VERTICAL

        // There is no top padding, so the gap between items comes only from the bottom padding.
        setPadding(resources.getDimensionPixelSize(R.dimen.content_padding_horizontal),
                0,
                resources.getDimensionPixelSize(R.dimen.content_padding_horizontal),
                resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.chat_item_bubble_margin_bottom))

        mTimeTextView.gravity = Gravity.CENTER_HORIZONTAL
        mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.chat_item_time_text_size).toFloat())
        val timeLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        timeLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        timeLayoutParams.bottomMargin = resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.chat_item_time_margin_bottom)
        addView(mTimeTextView, timeLayoutParams)

        mContentTextView.gravity = Gravity.CENTER_HORIZONTAL
        // This reuses the time text size, so both lines render at the same size.
        mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(com.tencent.calvaza.eink.R.dimen.chat_item_time_text_size).toFloat())
        val contentLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        addView(mContentTextView, contentLayoutParams)
    }

    override fun render(message: ChatMessage) {
        // The time is formatted from clientTime only when showTime is set. Otherwise the time view
        // is GONE, not INVISIBLE, so the content line moves up into its space.
        if (message.showTime) {
            val timeStr = DateUtil.getChatReadableFormat(message.clientTime)
            mTimeTextView.text = timeStr
            mTimeTextView.visibility = View.VISIBLE
        } else {
            mTimeTextView.visibility = View.GONE
        }
        // The content text is set on every render, whatever showTime is.
        mContentTextView.text = message.content.text
    }

}
