/*
 * Holds the server's answer to the incremental session sync. JSON sessions land in updated, users
 * arrive alongside, and handleUpdated writes both to the database. init fixes listInfoId to the id
 * ChatService reads the sync key from.
 */
package com.tencent.calvaza.chat.model

import com.alibaba.fastjson.annotation.JSONField
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.Session
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.network.GlobalListInfo
import com.tencent.calvaza.modelComponent.network.IncrementalDataList

class SessionList() : GlobalListInfo<Session>(){

    @get:JSONField(name = "sessions")
    @set:JSONField(name = "sessions")
    override var updated: List<Session>? = null

    override var data: List<Session>? = null

    var users: List<User> = arrayListOf()

    /**
     * Writes users first, then each session with its messages sorted by serverTime (a missing time
     * counts as 0 and sorts first). A book whose bookId is blank is removed before the hook sees
     * the message. Always returns true.
     */
    override fun handleUpdated(db: SQLiteDatabase, updated: List<Session>): Boolean {
        users.forEach {it.updateOrReplace(db)}
        updated.forEach {
            it.msgs.sortBy { it.serverTime?.time ?: 0L }
            if (it.msgs != null && !it.msgs.isEmpty()) {
                it.msgs.forEach {
                    if (it.content.book?.bookId.isNullOrBlank()) {
                        it.content.book = null
                    }
                    onChatMessageLoad(it)
                }
            }
            it.updateOrReplaceAll(db) }
        return true
    }

    init {
        listInfoId = generateListInfoId()
    }


    companion object {
        /**
         * Called once for each incoming message before its session is written. By default it does
         * nothing, and only code within the module can replace it.
         */
        internal var onChatMessageLoad: (ChatMessage) -> Unit = {/*do nothing*/ }
        fun generateListInfoId(): String = IncrementalDataList.generateListInfoId(Session::class.java, SessionList::class.java)
    }
}
