/*
 * Keeps the local chat tables (Session, ChatMessage and the ChatMessageSession links) in step with
 * the server chat API and exposes them as Rx streams. A message is built by one of the send*
 * factories and handed to toUser, which saves it locally with status 1 and then calls send. On
 * success, send swaps the local row for the server's copy with status 2; on failure, error stores
 * a failure status. Saving, confirming or failing a message reruns sqlUpdateSessionLatestInfo in
 * the same transaction, so each session's preview, status and time follow its newest message.
 * Sessions are pulled incrementally by updateSessionList, and getService routes the feedback
 * session to FeedBackService.
 */
package com.tencent.calvaza.chat.model

import com.tencent.calvaza.network.WRKotlinService
import android.content.ContentValues
import android.graphics.BitmapFactory
import android.util.Log
import com.tencent.moai.database.sqlite.SQLiteDatabase
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.chat.domain.AutoReply
import com.tencent.calvaza.chat.domain.BookInventoryMessage
import com.tencent.calvaza.chat.domain.ChatSession
import com.tencent.calvaza.chat.domain.UploadImageResult
import com.tencent.calvaza.chat.domain.UserChatSession
import com.tencent.calvaza.chat.message.KBArticleMessage
import com.tencent.calvaza.chat.message.MPArticleMessage
import com.tencent.calvaza.chat.message.ReviewLinkMessage
import com.tencent.calvaza.chat.watcher.ChatWatcher
import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.feedback.model.FeedBackService
import com.tencent.calvaza.listinfo.ListInfoService
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.customize.BookMessage
import com.tencent.calvaza.model.customize.ChapterMessage
import com.tencent.calvaza.model.customize.ProfileMessage
import com.tencent.calvaza.model.customize.TextMessage
import com.tencent.calvaza.model.customize.ImgMessage
import com.tencent.calvaza.model.customize.WRChatMessage
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ChatGroup
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.Session
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo
import com.tencent.calvaza.modelComponent.CalvaZaKotlinService
import com.tencent.calvaza.rxutil.RetryWithDelay
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import java.io.File
import java.util.Date
import moai.core.watcher.Watchers
import moai.rx.TransformerShareTo
import moai.storage.Cache
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable
import rx.Observable.Transformer

/**
 * Shorthand for the ChatService proxy. Unlike getService, it never returns FeedBackService for
 * FEEDBACK_SID.
 */
fun chatService() = WRKotlinService.of<ChatService>()

abstract class ChatService: CalvaZaKotlinService(), BaseChatService, ChatServiceInterface {
    companion object {
        private const val CHAT_DEST_COMPRESS_QUALITY = 70

        private const val CHAT_DEST_COMPRESS_IMG_WIDTH = 1100
        private const val CHAT_DEST_COMPRESS_IMG_SIZE = 400
        const val FEEDBACK_USER_VID = "10000"
        /**
         * The feedback conversation's sid, "v_10000". getService and getServiceCLass route exactly
         * this sid to FeedBackService, and addAutoRelay files auto replies under it.
         */
        const val FEEDBACK_SID = "v_" + FEEDBACK_USER_VID
        /**
         * Five minutes in milliseconds (300000). A message shows its time when it follows the
         * previous message, or the session's last update, by more than this.
         */
        private const val GROUP_TIME_INTERVAL = 5 * 60 * 1000

        /**
         * Adds up unreadCount across all sessions, so the total is only as fresh as the last run
         * of sqlUpdateSessionUnreadCount.
         */
        private const val sqlQueryChatUnreadCount = "SELECT SUM(unreadCount) FROM Session"
        /**
         * Removes every message linked to one session through ChatMessageSession. The bound value
         * is Session.generateId(sid), not the sid itself.
         */
        private const val sqlDeleteChatMessage = "DELETE FROM ChatMessage WHERE id IN ( SELECT chatmessage FROM ChatMessageSession WHERE session = ?)"
        private const val sqlDeleteSession = "DELETE FROM Session WHERE id= ?"

        /**
         * Orders sessions newest first by lastUpdate, which sqlUpdateSessionLatestInfo sets to the
         * clientTime of each session's latest message.
         */
        private val sqlLoadSessionList = "SELECT " + Session.getAllQueryFields() + " FROM Session ORDER BY lastUpdate DESC"

        /**
         * Takes no parameter and rewrites every session: unreadCount becomes the number of its
         * linked messages with isRead = 0.
         */
        private const val sqlUpdateSessionUnreadCount = "UPDATE Session SET unreadCount=( SELECT COUNT(*) FROM ChatMessage JOIN ChatMessageSession ON id=chatmessage WHERE isRead = 0 AND session = Session.id);"

        /**
         * Returns one session's messages in link insertion order (ChatMessageSession.rowid). GROUP
         * BY keeps a message once even when it is linked to the session more than once.
         */
        private val sqlLoadMessageList = "SELECT " + ChatMessage.getAllQueryFields() + " FROM ChatMessage INNER JOIN ChatMessageSession ON chatmessage = ChatMessage.id WHERE session= ?  GROUP BY ChatMessage.id ORDER BY ChatMessageSession.rowid ASC"

        /**
         * Marks every message of one session as read, binding the generated session id; rows that
         * are already read are left untouched.
         */
        private const val sqlUpdateIsReadBySession = "UPDATE ChatMessage SET isRead = 1 WHERE id IN ( SELECT chatmessage FROM ChatMessageSession WHERE session=?) AND isRead != 1"

        /**
         * For each session, takes the message with the greatest clientTime; SQLite fills the bare
         * status, content and type columns from that same row. It writes that message's time,
         * status and a preview text chosen by type into Session; for example, a type 4 message for
         * book X previews as [书籍]《X》. The single '?' is not a bound parameter.
         * updateSessionLatestInfo replaces it with the current vid, so a type 10 message reads
         * 你推荐了… when the current user sent it and 向你推荐了… otherwise. A session with no messages
         * gets NULL in all three columns.
         */
        private const val sqlUpdateSessionLatestInfo = "WITH Message(clientTime,status,content,session) AS ( SELECT MAX(clientTime) AS time,status,(CASE type WHEN 1 THEN json_extract(content, '\$.text') WHEN 2 THEN json_extract(content, '\$.text') WHEN 3 THEN '[图片]' WHEN 4 THEN printf('[书籍]《%s》', json_extract(content, '\$.book.title')) WHEN 5 THEN printf('[书籍]《%s》%s', json_extract(content, '\$.book.title'), json_extract(content, '\$.chapter.title')) WHEN 6 THEN json_extract(content, '\$.link.title') WHEN 19 THEN printf('[文章] %s', json_extract(content, '\$.link.title')) WHEN 22 THEN printf('[文章] %s', json_extract(content, '\$.link.title')) WHEN 7 THEN json_extract(content, '\$.link.title') WHEN 23 THEN printf('[文章] %s', json_extract(content, '\$.link.title')) WHEN 12 THEN printf('[文章] %s', json_extract(content, '\$.cardContent.title')) WHEN 9 THEN printf('[书单] %s', json_extract(content, '\$.booklist.name')) WHEN 16 THEN printf('[想法] %s朗读了《%s》的书摘', json_extract(content, '\$.commonContent.u_name'), json_extract(content, '\$.commonContent.b_name')) WHEN 18 THEN printf('[电台] %s', json_extract(content, '\$.commonContent.r_title')) WHEN 15 THEN printf('[想法] %s朗读了《%s》的书摘', json_extract(content, '\$.commonContent.u_name'), json_extract(content, '\$.commonContent.b_name')) WHEN 17 THEN printf('[讲书] %s', json_extract(content, '\$.commonContent.r_title')) WHEN 20 THEN printf('[讲书]《%s》', json_extract(content, '\$.book.title')) WHEN 24 THEN printf('[故事] %s', json_extract(content, '\$.link.title')) WHEN 21 THEN printf('[%s]《%s》', json_extract(content, '\$.book.author'), json_extract(content, '\$.book.title')) WHEN 10 THEN (CASE fromVid WHEN '?' THEN printf('你推荐了%s', json_extract(content, '\$.userProfile.name')) ELSE printf('向你推荐了%s', json_extract(content, '\$.userProfile.name')) END) WHEN 13 THEN printf('[想法] %s', json_extract(content, '\$.link.title')) ELSE ''END),session FROM ChatMessage JOIN ChatMessageSession ON id = chatmessage GROUP BY session ) UPDATE Session SET lastUpdate=( SELECT clientTime FROM Message WHERE session=Session.id), lastStatus=( SELECT status FROM Message WHERE session=Session.id), lastMessage=( SELECT content FROM Message WHERE session=Session.id);"


        /**
         * Matches the id column, not msgId. send passes the server message's id as text.
         */
        private val sqlQueryChatMessageByMsgId = "SELECT " + ChatMessage.getAllQueryFields() + " FROM ChatMessage WHERE id =? "

        private val sqlLoadSession = ("SELECT " + Session.getAllQueryFields() + " FROM Session WHERE sid=?")
        private val sqlLoadChatGroup = "SELECT " + ChatGroup.getAllQueryFields() + " FROM ChatGroup WHERE id=?"
        /**
         * Picks the session's message with the latest serverTime. SQLite sorts NULL lowest, so
         * rows without a serverTime come last in this DESC order.
         */
        private val sqlLastSuccessMsgId =
                "SELECT " + ChatMessage.getQueryFields("msgId") + " FROM ChatMessage WHERE id IN ( SELECT chatmessage FROM ChatMessageSession WHERE session=?) ORDER BY serverTime DESC LIMIT 1"

        /** The service class that handles [sid] (the same choice as getService), for WRKotlinService.of. */
        fun getServiceCLass(sid: String): Class<out ChatService> =
                if (sid == FEEDBACK_SID) FeedBackService::class.java else ChatService::class.java

        fun getService(sid: String): ChatService {
            return if (sid == FEEDBACK_SID) {
                WRKotlinService.of(FeedBackService::class.java) as FeedBackService
            } else {
                WRKotlinService.of(ChatService::class.java)
            }
        }
    }

    /**
     * 自动回复
     */
    private fun addAutoRelay(autoReply: AutoReply) {
        // One Date serves msgId, clientTime and the showTime check, and the share key takes it in
        // seconds, so all of them refer to the same instant.
        val now = Date()
        val saveObservable = Observable.fromCallable {
            val message = ChatMessage().apply {
                type = 1
                msgId = "AutoReply${now.time}"
                content = TextMessage(autoReply.content).message()
                // Stored as sent by the feedback account (vid 10000) with status 2, the value send
                // gives to confirmed messages.
                fromVid = 10000
                sid = FEEDBACK_SID
                status = 2
                clientTime = now
                val session = Cache.of(Session::class.java).get(Session.generateId(sid)) as? Session
                val lastSessionUpdateClientTime: Long = session?.lastUpdate?.time ?: 0
                // Example: session last updated at 10:00:00 and reply at 10:06:00 gives 360000 >
                // 300000, so showTime is true. A session missing from the cache counts from 0, so
                // its first message always shows the time.
                showTime = now.time - lastSessionUpdateClientTime > GROUP_TIME_INTERVAL
            }
            // The message row, its session link and the refreshed preview are written in one
            // transaction, so they are committed or rolled back together.
            val db = writableDatabase
            db.beginTransactionNonExclusive()
            try {
                message.replace(db)
                val values = ContentValues().apply {
                    put("chatmessage", message.id)
                    put("session", Session.generateId(message.sid))
                }
                db.replace("ChatMessageSession", null, values)
                updateSessionLatestInfo(db)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            message
        }
        // Subscribed on the spot and not returned, so nothing observes its result or errors. The
        // share key joins the current vid plus one, the reply text and the time in seconds;
        // Integer.valueOf throws if the current vid is not numeric.
        saveObservable.compose(TransformerShareTo("${Integer.valueOf(AccountManager.instance.currentLoginAccountVid) + 1}${TextMessage(autoReply.content).message()}${now.time / 1000}")).subscribe()
    }

    // The returned transformer only observes errors, so the error still reaches the subscriber. As
    // a side effect it stores a failure status on message: 4 for server code -2701, 5 for -2050, 6
    // for -2704 (with the server's message kept in content.error), and 3 for any other code or any
    // non-HTTP error. For example, an HttpException with errorCode -2050 leaves the row at status
    // 5.
    private fun <T> error(message: ChatMessage): Transformer<T, T> {
        return Transformer {
            it.doOnError { e ->
                // failure status by server error code
                var sendFlag = 3
                if (e is HttpException) {
                    sendFlag = when (e.errorCode) {
                        -2701 -> 4
                        -2050 -> 5
                        -2704 -> {
                            message.content.error = Networks.getErrorMsg(e)
                            6
                        }
                        else -> {
                            // For other server codes, the server text is kept only when the error
                            // info's show field equals 1.
                            if (Networks.getErrorInfo(e, "show", Int::class.java) == 1) {
                                message.content.error = Networks.getErrorMsg(e)
                            }
                            3
                        }
                    }
                }
                // The failure status and the refreshed preview (whose lastStatus comes from the
                // newest message) are committed together.
                val dbError = writableDatabase
                dbError.beginTransactionNonExclusive()
                WRLog.log(Log.ERROR, TAG, "send message failed, messageId:${message.msgId}", e)
                try {
                    message.status = sendFlag
                    message.updateOrReplace(dbError)
                    updateSessionLatestInfo(dbError)
                    dbError.setTransactionSuccessful()
                } finally {
                    dbError.endTransaction()
                }
            }
        }
    }

    /**
     * The group stored under groupId, read when subscribed. Emits nothing when the group is not
     * stored, so a session's toWho then stays null.
     */
    fun getLocalChatGroup(groupId: Int): Observable<ChatGroup> {
        return Observable.fromCallable<ChatGroup?> {
            readableDatabase.rawQuery(sqlLoadChatGroup, arrayOf(ChatGroup.generateId(groupId).toString()))?.use {
                if (it.moveToFirst()) ChatGroup().apply { convertFrom(it) } else null
            }
        }.filter { it != null }.map { it!! }
    }

    // Returns the first row whose id equals the given text, or null. send uses it to learn whether
    // the server's copy is already stored.
    private fun getChatMessageByMsgId(msgId: String): ChatMessage? {
        readableDatabase.rawQuery(sqlQueryChatMessageByMsgId, arrayOf(msgId))?.use {
            if (it.moveToFirst()) {
                val message = ChatMessage()
                message.convertFrom(it)
                return message
            }
        }
        return null
    }

    // Uses serverTime when known, then clientTime, then 0, so an unconfirmed message is ordered by
    // when it was written locally.
    private fun getCreateTime(message: ChatMessage): Long {
        return message.serverTime?.time ?: (message.clientTime?.time ?: 0L)
    }

    // Expects a session id (Session.generateId(sid) as text), not a sid. Returns null when the
    // session has no messages.
    private fun getLastSuccessMsgId(sid: String): String? {
        readableDatabase.rawQuery(sqlLastSuccessMsgId, arrayOf(sid))?.use {
            if (it.moveToFirst()) {
                return it.getString(0)
            }
        }
        return null
    }

    // Reads the synckey stored under the list info id that SessionList assigns in its init,
    // clamped at 0. For example, a stored -1 is sent as 0.
    private val syncKey: Long
        get() = WRKotlinService.of(ListInfoService::class.java).getListInfo(SessionList.generateListInfoId()).synckey.coerceAtLeast(0L)

    // Every row becomes a UserChatSession. A sid without the user prefix is rebuilt in memory as
    // "v_" plus the row id and logged; for example, id 42 gives v_42.
    private fun produceSession(session: Session): ChatSession<*> {
        return if (UserChatSession.matchPrefix(session.sid)) {
            UserChatSession(session)
        } else {
            session.sid = "v_${session.id}"
            WRLog.log(Log.ERROR, TAG, "SessionId is [%s]", session.id)
            UserChatSession(session)
        }
    }

    /**
     * 手动发送消息
     */
    private fun saveMessage(sid: String, content: WRChatMessage): Observable<ChatMessage> {
        val now = Date()
        val saveObservable = Observable.fromCallable {
            val message = ChatMessage().apply {
                type = content.type()
                msgId = "ChatMessage${now.time}"
                this.content = content.message()
                // Integer.valueOf throws for a non-numeric current vid. Because this runs inside
                // fromCallable, the failure becomes an error of the returned observable.
                fromVid = Integer.valueOf(AccountManager.instance.currentLoginAccountVid)
                this.sid = sid
                // Stored as status 1 (sending) before any network call; send later updates or
                // replaces this row once the server answers.
                status = 1
                clientTime = now
                val session = Cache.of(Session::class.java).get(Session.generateId(this.sid)) as? Session
                val lastSessionUpdateClientTime: Long = session?.lastUpdate?.time ?: 0
                showTime = now.time - lastSessionUpdateClientTime > GROUP_TIME_INTERVAL
            }
            val db = writableDatabase
            db.beginTransactionNonExclusive()
            try {
                message.replace(db)
                val values = ContentValues().apply {
                    put("chatmessage", message.id)
                    put("session", Session.generateId(message.sid))
                }
                db.replace("ChatMessageSession", null, values)
                updateSessionLatestInfo(db)
                db.setTransactionSuccessful()
            } catch (e: Exception) {
                e.message
            } finally {
                db.endTransaction()
            }
            message
        }
        // The share key joins the content type, the sid, the content's string form and the time in
        // seconds.
        return saveObservable.compose(TransformerShareTo("${content.type()}${sid}${content}${now.time / 1000}"))
    }

    // Chains each saved message into send, so toUser emits what send emits.
    private fun sendMessage(): Transformer<ChatMessage, ChatMessage> {
        return Transformer {
            it.flatMap { sendMsg ->
                send(sendMsg)
            }
        }
    }

    // Fills the one '?' in the preview SQL with the current vid. Call it on the transaction's db
    // after the message rows are written, or the preview reflects the old newest message.
    private fun updateSessionLatestInfo(db: SQLiteDatabase) {
        db.execSQL(ChatService.sqlUpdateSessionLatestInfo.replace("?", AccountManager.instance.currentLoginAccountVid))
    }

    // Recounts unread messages for all sessions. It runs after markRead changes read flags and
    // after updateSessionList applies a sync.
    private fun updateSessionUnreadCount(db: SQLiteDatabase) {
        db.execSQL(ChatService.sqlUpdateSessionUnreadCount)
    }

    // Attaches book to each message passing through and emits the same instance. A null book
    // leaves messages untouched.
    override fun addBook(book: Book?): Transformer<WRChatMessage, WRChatMessage> {
        return Transformer {
            it.map {
                book?.let { book ->
                    it.addBook(book)
                }
                it
            }
        }
    }

    // Local rows are deleted first, in one transaction, and then the server Delete runs. The chain
    // runs on the background scheduler with errors handed to DeleteSessionErrorHandler, and the
    // call returns without waiting.
    override fun deleteSession(Sid: String) {
        Observable.fromCallable {
            val db = writableDatabase
            db.beginTransactionNonExclusive()
            try {
                db.execSQL(ChatService.sqlDeleteChatMessage, Array(1) { Session.generateId(Sid) })
                db.execSQL(ChatService.sqlDeleteSession, Array(1) { Session.generateId(Sid) })
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            true
        }
                .flatMap { Delete(Sid) }
                .compose(TransformerShareTo(Sid))
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(DeleteSessionErrorHandler())
                .subscribe()
    }

    // Never returns null. A sid with no stored row yields a UserChatSession around a new, unsaved
    // Session that holds only the sid. Runs synchronously on the caller's thread.
    override fun getChatSession(sid: String): ChatSession<*> {
        var chatSession: ChatSession<*>? = readableDatabase.rawQuery(sqlLoadSession, arrayOf(sid))?.use {
            val session = Session()
            return@use if (it.moveToFirst()) {
                session.convertFrom(it)
                produceSession(session)
            } else null
        }

        if (null == chatSession) {
            val tmpSession = Session()
            tmpSession.sid = sid
            chatSession = UserChatSession(tmpSession)
            chatSession.session = tmpSession
        }

        return chatSession
    }

    // Returns the summed unread count synchronously, or 0 when the cursor has no first row.
    override fun getChatUnreadCount(): Int {
        readableDatabase.rawQuery(sqlQueryChatUnreadCount, null)?.use {
            if (it.moveToFirst()) {
                return it.getInt(0)
            }
        }
        return 0
    }

    // Reads the session's rows synchronously, keeps types 1, 2 and 0, sorts them with
    // ChatMessageTimeComparator, and marks which messages start a new time group.
    override fun loadMessageList(sessionId: String): List<ChatMessage> {
        val messages = mutableListOf<ChatMessage>()
        readableDatabase.rawQuery(ChatService.sqlLoadMessageList, arrayOf(Session.generateId(sessionId).toString()))?.use {
            if (it.moveToFirst()) {
                do {
                    messages += ChatMessage().also { item ->
                        item.convertFrom(it)
                    }
                } while (it.moveToNext())
            }
        }
        // only text, image and unsupported messages are listed
        return run {
            // The filtered, sorted list is the return value; apply only sets showTime on its
            // elements and never clears a showTime already loaded as true.
            messages.filter {
                it.type == 1 ||
                        it.type == 2 ||
                        it.type == 0
            }.sortedWith(ChatMessageTimeComparator()).apply {
                // reduce throws on an empty list, hence the guard. It always returns curr, so each
                // message is compared with the one just before it. Example with times 10:00, 10:03
                // and 10:09: the first is marked, 10:03 is not (3 min), and 10:09 is (6 min > 5).
                if (isNotEmpty()) {
                    this[0].showTime = true
                    reduce { prev, curr ->
                        val currentMsgTime = getCreateTime(curr)
                        val prevMsgTime = getCreateTime(prev)
                        if (currentMsgTime - prevMsgTime > GROUP_TIME_INTERVAL) {
                            curr.showTime = true
                        }
                        curr
                    }
                }
            }
        }
    }

    // Queries when subscribed and emits one list, newest session first. Every entry passes through
    // produceSession.
    override fun loadSessionList(): Observable<List<ChatSession<*>>> {
        return Observable.fromCallable {
            val resultList = arrayListOf<ChatSession<*>>()
            readableDatabase.rawQuery(ChatService.sqlLoadSessionList, null)?.use {
                if (it.moveToFirst()) {
                    do {
                        resultList += produceSession(Session().also { session: Session ->
                            session.convertFrom(it)
                        })
                    } while (it.moveToNext())
                }
            }
            resultList
        }
    }

    // Commits the read flags and unread counts locally, then reports the session's latest message
    // by serverTime to the server. The chain runs on the background scheduler; errors are logged
    // and then handled by MarkReadErrorHandler.
    override fun markRead(sid: String) {
        Observable.fromCallable {
            val db = writableDatabase
            db.beginTransactionNonExclusive()
            try {
                db.execSQL(ChatService.sqlUpdateIsReadBySession, Array(1) { Session.generateId(sid) })
                updateSessionUnreadCount(db)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // The lookup uses the generated session id, while Read below receives the raw sid.
            // When the session has no messages, nothing is sent to the server.
            getLastSuccessMsgId(Session.generateId(sid).toString())
        }
                .flatMap {
                    if (it != null) {
                        Read(sid, it.toString())
                    } else {
                        Observable.empty()
                    }
                }
                .compose(TransformerShareTo(sid))
                .doOnError { e ->
                    WRLog.log(Log.ERROR, TAG, "markRead error :$sid", e)
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext(MarkReadErrorHandler())
                .subscribe()
    }

    // Posts the message's type, sid, content and clientTime in milliseconds. On an answer carrying
    // the server's copy, it files that copy locally with status 2 and emits the original message
    // object.
    override fun send(message: ChatMessage): Observable<ChatMessage> {
        WRLog.log(Log.DEBUG, TAG, "call send massage, messageId:${message.msgId}, type:${message.type}")
        val sendObservable = Send(message.type, message.sid, message.content, message.clientTime.time)
                .doOnSubscribe {
                    // Each subscription first sets the message back to status 1 in the database
                    // and tells ChatWatcher a send has started.
                    message.status = 1
                    message.update(writableDatabase)
                    Watchers.of(ChatWatcher::class.java).onSending()
                }
                .doOnNext {
                    Watchers.of(ChatWatcher::class.java).onSendFinish()
                }
                .compose(error(message))
                .flatMap {
                    // data is the server's copy. When it is null, nothing is written and the local
                    // row stays at status 1.
                    val newMessage = it.data
                    newMessage?.let { msg ->
                        WRLog.log(Log.DEBUG, TAG, "send message,messageId:${msg.msgId}")
                        msg.sid = message.sid
                        val db = writableDatabase
                        db.beginTransactionNonExclusive()
                        try {
                            // An auto reply in the answer is stored as a separate feedback message
                            // by addAutoRelay.
                            it.reply?.let { reply ->
                                addAutoRelay(reply)
                            }
                            val recId = msg.id
                            msg.status = 2
                            // If the server's id is not stored yet, the local row (found by its
                            // clientTime in milliseconds) takes the server's fields and status 2.
                            // Otherwise the local copy is deleted so the message is not kept
                            // twice.
                            if (getChatMessageByMsgId(recId.toString()) == null) {
                                db.update("ChatMessage", msg.convertTo(), "clientTime = ?", arrayOf("${message.clientTime.time}"))
                            } else {
                                message.delete(db)
                            }
                            val values = ContentValues().apply {
                                put("chatmessage", recId)
                            }
                            // In both cases the session link is moved from the local id to the
                            // server id, so loadMessageList finds the confirmed row.
                            db.update("ChatMessageSession", values, "chatmessage = ?", arrayOf("${message.id}"))
                            updateSessionLatestInfo(db)
                            db.setTransactionSuccessful()
                        } finally {
                            db.endTransaction()
                        }
                    }
                    // Emits the local object, whose status field was not set to 2 here.
                    Observable.just(message)
                }
                .compose(TransformerShareTo(message.msgId))
        return sendObservable
    }

    // Like the other send* factories, this only builds the WRChatMessage when subscribed. Nothing
    // is stored or sent until the message goes through toUser.
    override fun sendBook(book: Book): Observable<WRChatMessage> {
        return Observable.fromCallable() {
            BookMessage(book)
        }
    }

    /**
     * A book of an official account set as a book card of type 21, as OfficialSetMessage (the
     * chat.message line) writes it: the author names the set's kind, 企鹅号 for type 4 and 公众号
     * for type 3, else the book's author; the preview shows it in brackets before the title.
     */
    fun sendOfficialBook(book: Book): Observable<WRChatMessage> {
        return Observable.fromCallable<WRChatMessage> {
            object : BookMessage(book) {
                init {
                    author = when (book.type) {
                        4 -> "企鹅号"
                        3 -> "公众号"
                        else -> book.author
                    }
                }

                override fun type(): Int = 21

                override fun messageDesc(): String =
                        "printf('[%s]《%s》', json_extract(content, '$.book.author'), json_extract(content, '$.book.title'))"
            }
        }
    }

    /**
     * A lecture (讲书) of the book as a book card of type 20, as LectureBookMessage (the
     * chat.message line) writes it.
     */
    fun sendLectureBook(book: Book): Observable<WRChatMessage> {
        return Observable.fromCallable<WRChatMessage> {
            object : BookMessage(book) {
                override fun type(): Int = 20

                override fun messageDesc(): String = "printf('[讲书]《%s》', json_extract(content, '$.book.title'))"
            }
        }
    }

    override fun sendBookInventory(bookInventory: BookInventory): Observable<WRChatMessage> {
        return Observable.fromCallable {
            BookInventoryMessage(bookInventory)
        }
    }

    override fun sendChapter(chapter: Chapter): Observable<WRChatMessage> {
        return Observable.fromCallable() {
            ChapterMessage(chapter)
        }
    }

    // reviewType 18 builds a KBArticleMessage (type 22); any other value builds an
    // MPArticleMessage (type 19).
    override fun sendMPArticle(title: String, desc: String, scheme: String, reviewId: String, reviewType: Int): Observable<WRChatMessage> {
        return Observable.fromCallable() {
            if (reviewType == 18) KBArticleMessage(title, desc, scheme, reviewId) else MPArticleMessage(title, desc, scheme, reviewId)
        }
    }

    /**
     * A link to a sense (a themed review page): title, description, the scheme that opens it and
     * its review id, sent as a link message of the sense type (23, see SenseMessage).
     */
    fun sendSendArticle(title: String, desc: String, scheme: String, reviewId: String): Observable<WRChatMessage> {
        return Observable.fromCallable<WRChatMessage> {
            object : com.tencent.calvaza.model.customize.LinkMessage(title, desc, scheme, reviewId) {
                override fun type(): Int = 23
            }
        }
    }

    override fun sendProfile(user: User, userInfo: UserInfo): Observable<WRChatMessage> {
        return Observable.fromCallable() {
            ProfileMessage(user, userInfo)
        }
    }

    override fun sendReviewLink(title: String, reviewContent: String, scheme: String, reviewId: String): Observable<WRChatMessage> {
        return Observable.fromCallable() {
            ReviewLinkMessage(title, reviewContent, scheme, reviewId)
        }
    }

    override fun sendText(content: String): Observable<WRChatMessage> {
        return  Observable.fromCallable {
            TextMessage(content)
        }
    }

    /**
     * The upload call. It stands apart from BaseChatService, so the generated proxies of
     * ChatService and FeedBackService (moai.proxy) keep their method tables; WRKotlinService.of
     * builds it straight from the retrofit.
     */
    interface UploadService {
        // The path follows the neighbours' naming (/chat/send, /chat/read): the code names none.
        @Multipart
        @POST("/chat/upload")
        fun UploadImage(@Part fields: List<MultipartBody.Part>,
                        @Part image: MultipartBody.Part): Observable<UploadImageResult>
    }

    /**
     * Uploads the local image [filePath] as a multipart form: each entry of [params] as a text
     * field (e.g. type = UploadImageType.AVATAR), then the image file. A failed upload is tried
     * again up to [maxRetries] times, [retryDelayMillis] ms apart (RetryWithDelay). Emits the URL
     * the server answers; an answer without one is an error.
     */
    fun uploadImage(filePath: String, params: Map<String, String>, maxRetries: Int, retryDelayMillis: Int): Observable<String> {
        return Observable.fromCallable {
            val file = File(filePath)
            // The type is read from the image itself: a file that failed to compress is uploaded
            // in its own format.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, options)
            // When the bounds decode cannot read the file as an image, outMimeType stays null and
            // the part is labelled image/jpeg.
            val mimeType = options.outMimeType ?: "image/jpeg"
            // Each param becomes its own text part, in map iteration order, ahead of the file part
            // named file.
            val fields = params.map { (key, value) -> MultipartBody.Part.createFormData(key, value) }
            val image = MultipartBody.Part.createFormData("file", file.name,
                    RequestBody.create(MediaType.parse(mimeType), file))
            Pair(fields, image)
        }.flatMap { (fields, image) ->
            WRKotlinService.of(UploadService::class.java).UploadImage(fields, image)
                    .retryWhen(RetryWithDelay(maxRetries, retryDelayMillis))
        }.map { result ->
            val url = result.url ?: ""
            // A null url is treated like an empty one and fails the stream with
            // IllegalStateException.
            if (url.isEmpty()) {
                throw IllegalStateException("upload of $filePath answered no url")
            }
            WRLog.log(Log.INFO, TAG, "uploadImage done: ${params["type"]}")
            url
        }
    }

    /**
     * An image message of the local file [file] (a path, or a file:// url); its size is read from
     * the file. Like the other send forms it is handed on with toUser(vid).
     */
    fun sendImage(file: String): Observable<WRChatMessage> {
        return Observable.fromCallable {
            // The file prefix is added only when missing, so an already prefixed url is not
            // doubled.
            ImgMessage(if (file.startsWith(ImgMessage.FILE_PREFIX)) file else ImgMessage.FILE_PREFIX + file)
        }
    }

    // Normalizes vid to a sid: "123" becomes "v_123" and "v_123" is kept. Each message is then
    // saved with status 1 and sent on the background scheduler.
    override fun toUser(vid: String): Transformer<WRChatMessage, ChatMessage> {
        return Transformer {
            it.flatMap { wrMessage ->
                ELog.log(Log.DEBUG, TAG, "toUser saveMessage: " + vid + "," + wrMessage.message().text)
                saveMessage(if (!vid.startsWith("v_")) "v_$vid" else vid, wrMessage).compose(sendMessage()).subscribeOn(WRSchedulers.background())
            }
        }
    }

    // Asks the server for changes since the stored sync key. A non-empty answer is applied in one
    // transaction: handleResponse first, then previews and unread counts are recomputed from the
    // new rows. Emits true only when something changed; an error ends the stream with no item.
    override fun updateSessionList(): Observable<Boolean> {
        return SessionList(syncKey).map {
            if (!it.isContentEmpty()) {
                val db = writableDatabase
                db.beginTransactionNonExclusive()
                try {
                    it.handleResponse(db)
                    updateSessionLatestInfo(db)
                    updateSessionUnreadCount(db)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
            !it.isContentEmpty()
        }.onErrorResumeNext(Observable.empty<Boolean>()).compose(TransformerShareTo("updateSessionList"))
    }
}
