/*
 * Declares the inventory operations that BookInventoryService provides. These cover local reads,
 * sync calls returning Observables, and write actions that save locally before sending, plus
 * in-memory drafts. Methods returning an Observable do nothing until subscribed. The void write
 * methods start their requests themselves and report through callbacks, watchers and the database.
 */
package com.tencent.calvaza.bookinventoryservice.model

import android.database.Cursor
import com.tencent.calvaza.bookinventoryservice.domain.SynBookInventoryListResult
import com.tencent.calvaza.model.customize.BookInventory
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookInventoryComment
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import rx.Observable
import rx.functions.Action0

interface BookInventoryServiceInterface {
    fun getSimpleBookInventory(bookInventoryId: String): BookInventory?

    fun getBookInventory(bookInventoryId: String): BookInventory?

    fun getBookInventoryHotComment(bookInventoryId: String): List<BookInventoryComment>

    /**
     * Reads the synckey stored on the inventory row with this booklistId. The sync methods compare
     * it with the server's key to decide whether to rewrite.
     */
    fun getBookInventorySynckeyByBookInventoryId(bookInventoryId: String): Long

    fun getBookInventoryAuthorVid(bookInventoryId: String): String?

    fun getMyReviewByBookId(bookId: String): Review?

    fun getMostWatchedBookInventory(bookInventoryId: String): BookInventory?

    fun isOfflineBookInventory(bookInventoryId: String?): Boolean

    /**
     * True for comment ids created locally and not yet replaced by a server id.
     */
    fun isOfflineComment(commendId: String): Boolean

    fun getBookInventoryList(bookInventoryListType: Int): Observable<List<BookInventory>>

    fun getBookInventoryList(userVid: String, bookInventoryListType: Int): Observable<List<BookInventory>>

    /**
     * Syncs the current account's list of the given list type.
     */
    fun syncBookInventoryList(listType: Int): Observable<Boolean>

    fun syncBookInventoryList(userVid: String, listType: Int): Observable<Boolean>

    fun syncBookInventoryList(userVid: String, listType: Int, count: Int): Observable<SynBookInventoryListResult>

    fun synBookInventoryByBookInventoryId(bookInventoryId: String): Observable<Boolean>

    fun syncMostWatchedBookInventory(bookInventoryId: String): Observable<Boolean>

    fun shareBookInventory(bookInventory: BookInventory, isShare: Boolean): Observable<BooleanResult>

    fun collectBookInventory(bookInventory: BookInventory, isCollect: Boolean, callBack: Action0?)

    fun addBookInventory(name: String, description: String?, books: List<Book>?)

    /**
     * requestId is used only when the inventory still has a local id and is therefore added
     * instead of updated.
     */
    fun updateBookInventory(bookInventory: BookInventory, requestId: String?)

    fun likeBookInventory(bookInventory: BookInventory)

    fun deleteBookInventory(bookInventory: BookInventory): Observable<Boolean>

    fun commentBookInventory(bookInventory: BookInventory, bookInventoryComment: BookInventoryComment)

    fun likeComment(inputComment: BookInventoryComment?, isUnlike: Boolean)

    fun deleteLocalBookInventory(bookInventory: BookInventory)

    fun resendOfflineBookInventory()

    fun getBookInventoryDraftMap(): Map<String, String>

    fun removeBookInventoryDraft(key: String)

    fun addBookInventoryDraft(key: String, content: String)

    fun deleteBookInventoryComment(comment: BookInventoryComment)

    /**
     * These Cursor helpers are member extensions, so they can only be called where an
     * implementation is in scope as the receiver.
     */
    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    fun Cursor.moveToFirst(block: () -> Unit)
}
