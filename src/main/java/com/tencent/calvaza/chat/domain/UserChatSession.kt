/*
 * A one-to-one chat session with a user, whose sid is PREFIX plus the user vid; the user is looked
 * up once, at construction, and stays null if not found.
 */
package com.tencent.calvaza.chat.domain

import android.content.Context
import com.tencent.calvaza.model.domain.Session
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.serviceholder.ServiceHolder

class UserChatSession(session: Session) : ChatSession<User>(session) {
    init {
        // the stored sid is the prefixed user vid
        toWho = ServiceHolder.userService().getUserByUserVid(session.sid.replace(PREFIX, ""))
    }

    /**
     * Parses the vid as an Int; a missing user or non-numeric vid gives 0.
     */
    override val id: Int
        get() = toWho?.userVid?.toIntOrNull() ?: 0

    override val prefix: String
        get() = PREFIX

    override fun isGroupSession(): Boolean = false

    /**
     * Falls back to a fixed team name when no user was found.
     */
    override fun getSessionName(context: Context): String =
            toWho?.let { ServiceHolder.userHelper.getUserNameShowForMySelf(it) } ?: "微信读书团队"

    companion object {
        const val PREFIX = "v_"

        fun matchPrefix(sid: String?) =
                sid?.startsWith(PREFIX) ?: false
    }
}
