/*
 * Represents a group chat session whose sid is the group prefix followed by a group number. On
 * construction it strips the prefix, parses the rest, and asynchronously loads the local group
 * into toWho. The id and the session name both read from toWho, so until that load delivers, id is
 * 0 and the name is the fixed fallback label.
 */
package com.tencent.calvaza.chat.domain

import android.content.Context

import com.tencent.calvaza.chat.model.ChatService
import com.tencent.calvaza.model.domain.ChatGroup
import com.tencent.calvaza.model.domain.Session
import com.tencent.calvaza.network.WRKotlinService

class GroupChatSession(session: Session) : ChatSession<ChatGroup>(session) {
    init {
        // The sid must be the prefix followed by digits, because toInt throws
        // NumberFormatException otherwise; for example "g_42" loads group 42.
        WRKotlinService.of(ChatService::class.java).getLocalChatGroup(session.sid.replace(PREFIX, "").toInt())
                .subscribe { toWho = it }
    }

    override val prefix: String
        get() = PREFIX

    override fun isGroupSession(): Boolean {
        return true
    }

    override val id: Int
        get() = toWho?.groupID ?: 0

    override fun getSessionName(context: Context): String {
        // Only sids that carry the group prefix try the loaded group's name, and a missing name
        // still falls back to the label.
        return if (matchPrefix(session.sid)) toWho?.name ?: "群聊" else "群聊"
    }

    companion object {
        const val PREFIX = "g_"

        /**
         * A null sid counts as no match.
         */
        fun matchPrefix(sid: String?): Boolean = sid?.startsWith(PREFIX) ?: false
    }
}
