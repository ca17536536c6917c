/*
 * Chat item for a signed-out viewer. Messages from vid 10000 show the launcher icon, and all
 * others show the default avatar plus the sender's own item info. The renderer then draws the
 * message body.
 */
package com.tencent.calvaza.chat.view

import android.content.Context
import androidx.core.content.ContextCompat
import com.tencent.calvaza.chat.view.render.ChatItemRenderer
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.weread.qr.R

class ChatItemUnLoginView protected constructor(context: Context, renderer: ChatItemRenderer) :
        ChatListMyItemView(context, renderer) {

    override fun render(message: ChatMessage) {
        if ("10000" == message.fromVid.toString()) {   // 系统消息
            mAvatarView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_launcher))
        } else {
            mAvatarView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.avatar_default_medium))
            renderMyItemInfo(message)
        }
        mRenderer.render(this, message)
    }

    companion object {
        /**
         * The constructor is protected, so this factory is the way in; it runs initView once the
         * object is fully built.
         */
        fun create(context: Context, renderer: ChatItemRenderer): ChatItemUnLoginView {
            val view = ChatItemUnLoginView(context, renderer)
            view.initView()
            return view
        }
    }

}
