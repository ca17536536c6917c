/*
 * Actions a chat list item forwards to its host: opening profiles, books, reader, articles and
 * inventories, resending, and scheme jumps.
 */
package com.tencent.calvaza.chat.view

import com.tencent.calvaza.model.domain.ChatMessage

interface ChatListItemCallback {
    fun goToProfile(userVid: String?)
    fun gotoBookInventoryDetail(msg: ChatMessage)
    fun gotoArticleDetail(id: String?)
    fun goToBookDetail(msg: ChatMessage)
    fun goToReader(msg: ChatMessage)
    fun resend(msg: ChatMessage)
    fun callSchemeJump(url: String?)
}
