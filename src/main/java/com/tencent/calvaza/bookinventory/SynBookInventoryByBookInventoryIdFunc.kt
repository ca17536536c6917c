/*
 * Syncs one book inventory by id from a synckey. It fetches the inventory through the service and,
 * inside one SQLite transaction on service.writableDatabase, rewrites its likes, collects, shares,
 * comments, hot comments and books when the synckeys differ. The Func1 is built by
 * synBookInventoryFlatMap for a flatMap from synckey to Boolean. Any exception rolls the
 * transaction back and reaches the subscriber as an error. The emitted Boolean is true only when
 * the write branch ran.
 */
package com.tencent.calvaza.bookinventory

import com.alibaba.fastjson.JSON
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.isValid
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.user.UserHelper
import com.tencent.calvaza.util.WRLog

import rx.Observable
import rx.functions.Func1

internal class SynBookInventoryByBookInventoryIdFunc(private val service: BookInventoryService, private val bookInventoryId: String) : Func1<Long, Observable<Boolean>> {
    override fun call(synckey: Long): Observable<Boolean> {
        // Each response is handled inside map, so a failed request errors the stream before the
        // database is touched.
        return service.GetBookInventory(bookInventoryId, synckey)
                .map { response ->
                    val db = service.writableDatabase
                    // This is a constant false, so an unchanged synckey always yields false.
                    val needCheckIntegrity = false
                    // Unless setTransactionSuccessful is reached, endTransaction in the finally
                    // block rolls back every write below.
                    db.beginTransactionNonExclusive()
                    try {
                        val detail = response.booklist
                        // Writes only on a first sync (synckey 0) or when the synckeys differ. For
                        // example, 5 against 7 writes, while 7 against 7 skips everything and
                        // later returns false.
                        if (synckey == null || synckey == 0L || synckey != response.synckey) {
                            val content = detail?.booklist
                            // A response without detail or content still commits an empty
                            // transaction and returns true.
                            if (detail != null && content != null) {
                                val bookInventoryId = content.id
                                // Stamps the server synckey onto the content before it is saved.
                                content.synckey = response.synckey
                                // A null likes list throws here, as do the later !! lists; the
                                // catch logs and rethrows, and the transaction rolls back.
                                val likes = detail.likes!!
                                // The clear runs even when the new list is empty, while
                                // content.likes is replaced only for a non-empty list.
                                service.sqlDeleteBookInventoryUsersExceptLocal(bookInventoryId)
                                if (!likes.isEmpty()) {
                                    content.likes = likes.toMutableList()
                                    val currentLoginVid = AccountManager.getInstance().currentLoginAccountVid
                                    for (user in likes) {
                                        // isLike is only ever set to true, when the logged-in
                                        // account's vid is among the likers; otherwise it keeps
                                        // its earlier value.
                                        if (user.userVid == currentLoginVid) {
                                            content.isLike = true
                                            break
                                        }
                                    }
                                }
                                val collects = detail.collect!!
                                service.sqlDeleteBookInventoryCollectorsExceptLocal(bookInventoryId)
                                if (!collects.isEmpty()) {
                                    content.collects = collects.toMutableList()
                                }
                                val shares = detail.share!!
                                service.sqlDeleteBookInventorySharesExceptLocal(bookInventoryId)
                                if (!shares.isEmpty()) {
                                    content.shares = shares.toMutableList()
                                }
                                val comments = detail.comments!!
                                if (!comments.isEmpty()) {
                                    content.comments = comments.toMutableList()
                                }
                                val hotComments = detail.hotComments!!
                                // Hot comments are cleared first. Each returned one is then
                                // flagged isHot and written directly through db in the same
                                // transaction.
                                service.sqlClearBookInventoryHotComments(bookInventoryId)
                                if (!hotComments.isEmpty()) {
                                    for (comment in hotComments) {
                                        comment.isHot = true
                                        comment.updateOrReplace(db)
                                    }
                                }
                                var books: MutableList<Book>? = null
                                if (!content.books.isNullOrEmpty()) {
                                    // content.books is a JSON array string parsed with fastjson;
                                    // null or empty text leaves books null.
                                    books = JSON.parseArray(content.books, Book::class.java)
                                }
                                if (books != null) {
                                    // Books that fail isValid are dropped, and each remaining one
                                    // is copied into a fresh Book via cloneFrom. That copy is what
                                    // gets saved.
                                    for (clone in books
                                            .filter { book -> isValid(book) }
                                            .map { book ->
                                                val bookClone = Book()
                                                bookClone.cloneFrom(book)
                                                bookClone
                                            }
                                            ) {
                                        clone.updateOrReplace(db)
                                    }
                                }
                                if (content.isCollected) {
                                    // Collected inventories get a name made of the author's
                                    // display name plus a fixed suffix; a null author throws.
                                    content.name = UserHelper.getUserNameShowForMySelf(content.author!!) + "喜欢的书"
                                }
                                // Saved last, so the content carries every list, flag and name set
                                // above.
                                content.updateOrReplaceAll(db)
                            }
                        }
                        db.setTransactionSuccessful()
                    } catch (e: Exception) {
                        // Rethrowing makes the observable error, and the transaction then ends
                        // without being marked successful.
                        WRLog.assertLog("IncrementalDataList", "handleResponse fail:", e)
                        throw e
                    } finally {
                        db.endTransaction()
                    }
                    // Repeats the write-branch test: true when a sync ran, otherwise
                    // needCheckIntegrity, which is false.
                    if (synckey == null || synckey == 0L || synckey != response.synckey) {
                        true
                    } else {
                        needCheckIntegrity
                    }
                }
    }
}

/** The synckey-to-sync step of BookInventoryService's sync of one inventory by id. */
internal fun synBookInventoryFlatMap(service: BookInventoryService, bookInventoryId: String): Func1<Long, Observable<Boolean>> =
        SynBookInventoryByBookInventoryIdFunc(service, bookInventoryId)
