/*
 * The operations ChatService provides to chat callers. The send* methods build WRChatMessage
 * values, which addBook and toUser turn into stored and sent ChatMessages. It also covers reads of
 * sessions, messages and unread counts, fire-and-forget markRead and deleteSession, and the
 * incremental session sync.
 */
package com.tencent.calvaza.chat.model

import android.database.Cursor

import com.tencent.calvaza.chat.domain.ChatSession
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.customize.WRChatMessage
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.ChatMessage
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.domain.UserInfo

import rx.Observable

interface ChatServiceInterface{
    /**
     * Returns a transformer that attaches the book to each message passing through, or leaves
     * messages unchanged when the book is null.
     */
    fun addBook(book: Book?): Observable.Transformer<WRChatMessage, WRChatMessage>
    fun deleteSession(sid: String)
    fun getChatSession(sid: String): ChatSession<*>
    fun getChatUnreadCount(): Int
    fun loadMessageList(sessionId: String): List<ChatMessage>
    fun loadSessionList(): Observable<List<ChatSession<*>>>

    // Cursor iteration helpers
    fun Cursor.loop(block: () -> Unit)
    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun markRead(sid: String)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)
    fun Cursor.moveToFirst(block: () -> Unit)

    fun send(message: ChatMessage): Observable<ChatMessage>
    fun sendBook(book: Book): Observable<WRChatMessage>
    fun sendBookInventory(bookInventory: BookInventory): Observable<WRChatMessage>
    fun sendChapter(chapter: Chapter): Observable<WRChatMessage>
    /**
     * In ChatService, reviewType 18 yields a type 22 message and any other value a type 19
     * message.
     */
    fun sendMPArticle(title: String, desc: String, scheme: String, reviewId: String, reviewType: Int): Observable<WRChatMessage>
    fun sendProfile(user: User, userInfo: UserInfo): Observable<WRChatMessage>
    fun sendReviewLink(title: String, reviewContent: String, scheme: String, reviewId: String): Observable<WRChatMessage>
    fun sendText(content: String): Observable<WRChatMessage>
    /**
     * Stores each built message for the sid formed from vid, then sends it, emitting the resulting
     * ChatMessage.
     */
    fun toUser(vid: String): Observable.Transformer<WRChatMessage, ChatMessage>
    /**
     * Emits whether the sync changed any local data.
     */
    fun updateSessionList(): Observable<Boolean>
}
