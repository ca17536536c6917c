/*
 * Contract for chat list rows: a callback holder plus per-message rendering.
 */
package com.tencent.calvaza.chat.view

import com.tencent.calvaza.model.domain.ChatMessage

/**
 * 消息列表中的每条消息
 */
interface IChatListItemView {

    var itemCallback: ChatListItemCallback?

    fun render(message: ChatMessage)
}
