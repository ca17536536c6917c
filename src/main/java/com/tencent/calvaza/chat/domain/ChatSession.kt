/*
 * Wraps a stored Session for chat display, passing its last-update, last-message, status and
 * unread fields straight through and leaving id, prefix, name and group check to subclasses.
 */
package com.tencent.calvaza.chat.domain

import android.content.Context
import com.tencent.calvaza.model.domain.Session
import java.util.Date

abstract class ChatSession<T>(session: Session) {
    var session: Session = session
    var toWho: T? = null

    abstract val id: Int

    abstract val prefix: String

    /**
     * Without a stored sid, one is built as prefix plus session id, e.g. prefix "v_" and id 12
     * give "v_12".
     */
    val sid: String
        get() = if (session.sid == null) {
            prefix + session.id
        } else {
            session.sid
        }

    val lastUpdate: Date?
        get() = session.lastUpdate

    val lastMessage: String?
        get() = session.lastMessage

    val lastStatus: Int
        get() = session.lastStatus

    val unreadCount: Int
        get() = session.unreadCount

    abstract fun getSessionName(context: Context): String

    abstract fun isGroupSession(): Boolean

}
