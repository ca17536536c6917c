/*
 * Acts as the base for chat item renderers. It computes width limits from resources at
 * construction, and bindTo inflates the friend or own item layout into the parent and then the
 * subclass content from a stub. Subclasses supply the content layout id and onRender, and render
 * only delegates to onRender. Calls must go construct, bindTo, then render or
 * hideArrowAndBackground. mContentBox is lateinit, so using it earlier throws.
 */
package com.tencent.calvaza.chat.view.render

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.tencent.calvaza.chat.view.ChatBubbleLayout
import com.tencent.calvaza.chat.view.IChatListItemView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.ChatMessage
import moai.core.utilities.deviceutil.Devices

abstract class ChatItemRenderer(
        protected var mContext: Context,
        isLeftStyle: Boolean) {
    var isLeftStyle: Boolean = isLeftStyle
        protected set
    protected var mCommonPaddingHor = mContext.resources.getDimensionPixelSize(R.dimen.chat_item_content_padding_hor)
    protected var mCommonPaddingVer = mContext.resources.getDimensionPixelSize(R.dimen.chat_item_content_padding_ver)
    protected var mContentLimitWidth: Int = 0
    /**
     * Example: with screen 1080, margin 20, avatar 120 and padding 40, this is 1080 - 2 * 180 =
     * 720.
     */
    protected var mContentMaxWidth: Int
    protected lateinit var mRootView: View
    protected lateinit var mContentBox: ChatBubbleLayout
    /**
     * Lazy, so the stub is found and inflated on first access; a null result fails with a
     * NullPointerException through !!.
     */
    protected val mContentView: View by lazy {
        QMUIViewHelper.findViewFromViewStub(mContentBox,
                R.id.chat_content_vs, com.tencent.calvaza.qr.R.id.chat_content, getContentLayoutId())!!
    }

    init {
        val contentMarginHor = mContext.resources.getDimensionPixelSize(R.dimen.chat_item_reject_margin_top)
        val avatarSize = mContext.resources.getDimensionPixelSize(com.tencent.calvaza.qr.R.dimen.avatar_size_40)
        this.mContentLimitWidth = mContext.resources.getDimensionPixelSize(R.dimen.chat_item_bubble_max_width)
        this.mContentMaxWidth = Devices.getScreenWidth(mContext) - 2 * (contentMarginHor + avatarSize + mCommonPaddingHor)
    }

    open fun bindTo(parent: ViewGroup) {
        val layoutId: Int = if (isLeftStyle) R.layout.chat_friend_item else R.layout.chat_my_item
        // With attachToRoot true the inflater returns parent itself, so mRootView is the parent
        // and the lookup below searches all of it.
        mRootView = LayoutInflater.from(mContext).inflate(layoutId, parent, true)
        mContentBox = mRootView.findViewById<View>(R.id.content_box) as ChatBubbleLayout
        // Reads the lazy property only to force the content stub to inflate during binding.
        mContentView
    }

    fun hideArrowAndBackground() {
        mContentBox.setIsNeedAddArrowDrawable(false)
        mContentBox.setBackgroundResource(0)
    }

    fun render(itemView: IChatListItemView, message: ChatMessage) {
        onRender(itemView, message)
    }

    protected abstract fun onRender(itemView: IChatListItemView, message: ChatMessage)

    protected abstract fun getContentLayoutId(): Int
}
